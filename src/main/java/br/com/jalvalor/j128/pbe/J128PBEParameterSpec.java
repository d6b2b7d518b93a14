/*
 * PBEParameterSpec that can also carry PBESchemeParameters; when they are present, PBECipherSpi
 * takes its scheme factory from them instead of looking one up by alias.
 */
package br.com.jalvalor.j128.pbe;

import br.com.jalvalor.misc.Tools;

import javax.crypto.spec.PBEParameterSpec;

public class J128PBEParameterSpec extends PBEParameterSpec {
	private PBESchemeParameters schemeParams;

	public J128PBEParameterSpec(byte[] salt,int ic,PBESchemeParameters schemeParams) {
		super(salt,ic);
		this.schemeParams = schemeParams;
	}
	
	/**
	 * Copies salt and iteration count with no scheme params, so the alias lookup applies.
	 */
	public J128PBEParameterSpec(PBEParameterSpec jpbeParamSpec) {
		this(jpbeParamSpec.getSalt(),jpbeParamSpec.getIterationCount(),null);
	}
	
	public PBESchemeParameters getSchemeParams() {
		return schemeParams;
	}


	/**
	 * Appends a multi-line, prefix-indented dump: the salt in hex, the iteration count, then
	 * either the scheme params nested one level deeper or a note that there are none.
	 */
	public void toString(StringBuffer sb,String prefix) {
		sb.append("\n" + prefix +"[J128ParameterSpec\n");
		sb.append(prefix + "\tsalt:");
		Tools.toHex(sb,prefix+"\t\t",getSalt());
		sb.append(prefix + "\titeration count:" + getIterationCount() + "\n");
		if (schemeParams != null) {
			sb.append(prefix + "\tcustom params:");
			schemeParams.toString(sb,prefix + "\t\t");
			sb.append("\n" + prefix + "]");
		} else {
			sb.append(prefix + "\tno custom params.");
		}
	}

	/*
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer temp = new StringBuffer();
		toString(temp,"");
		return temp.toString();
	}

}
