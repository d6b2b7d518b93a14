/*
 * Holds the ECB, CBC and CBC-with-padding mechanisms for one symmetric algorithm and prints them
 * as an indented block.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.strategies;

import br.com.jalvalor.pkcs.pkcs11.MechanismType;

/**
 * Mechanisms used by symmetric encryption/decryption chains.
 */

public class SymmetricCipherChainParams
{
	private MechanismType CBC_PAD_MEC, CBC_MEC, ECB_MEC;

	/**
	 * Arguments come in ECB, CBC, CBC-pad order, the reverse of the field declaration.
	 */
	public SymmetricCipherChainParams(MechanismType mecECB, MechanismType mecCBC, MechanismType mecCBCPAD)
	{
		CBC_PAD_MEC = mecCBCPAD;
		CBC_MEC = mecCBC;
		ECB_MEC = mecECB;
	}
	
	public MechanismType getCBCPadMec()
	{
		return CBC_PAD_MEC;
	}
	
	public MechanismType getCBCMec()
	{
		return CBC_MEC;
	}
	
	public MechanismType getECBMec()
	{
		return ECB_MEC;
	}
	
	/**
	 * Returns the same text as toString().
	 */
	public String getDescription()
	{
		return toString();
	}
	
	/**
	 * Each line starts with indent and each mechanism sits after a tab, so nested output stays
	 * aligned; a null mechanism prints as null.
	 */
	public void toString(StringBuffer buf, String indent)
	{
		buf.append(indent).append("[Symmetric mechanisms:\n");
		buf.append(indent).append("\tCBC+Padding: ").append(CBC_PAD_MEC).append("\n");
		buf.append(indent).append("\tCBC: ").append(CBC_MEC).append("\n");
		buf.append(indent).append("\tECB: ").append(ECB_MEC).append("\n");
		buf.append(indent).append("]");
	}
	
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		toString(buf, "");
		return buf.toString();
	}
}
