/*
 * Holds the three token mechanisms for one symmetric algorithm, ECB, CBC and CBC with padding, and
 * prints them as an indented block.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.strategies;

import br.com.jalvalor.pkcs.pkcs11.MechanismType;

public class SymmetricCipherChainParams {
	private MechanismType cbcPadMec;
	private MechanismType cbcMec;
	private MechanismType ecbMec;

	/**
	 * Arguments come in ECB, CBC, CBC-with-padding order, the reverse of the field order, so
	 * callers must follow this signature and not the fields.
	 */
	public SymmetricCipherChainParams(MechanismType ecbMec, MechanismType cbcMec, MechanismType cbcPadMec) {
		this.cbcPadMec = cbcPadMec;
		this.cbcMec = cbcMec;
		this.ecbMec = ecbMec;
	}

	public MechanismType getCBCPadMec() {
		return cbcPadMec;
	}

	public MechanismType getCBCMec() {
		return cbcMec;
	}

	public MechanismType getECBMec() {
		return ecbMec;
	}

	public String getDescription() {
		return this.toString();
	}

	/**
	 * Each line starts with tab so the block can be nested inside a larger dump; null mechanisms
	 * print as "null".
	 */
	public void toString(StringBuffer sb, String tab) {
		sb.append(tab + "[Symmetric mechanisms:\n");
		sb.append(tab + "\tCBC+Padding: " + cbcPadMec + "\n");
		sb.append(tab + "\tCBC: " + cbcMec + "\n");
		sb.append(tab + "\tECB: " + ecbMec + "\n");
		sb.append(tab + "]");
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		toString(sb ,"");
		return sb.toString();
	}
}
