package br.com.jalvalor.j128.pbe;

import javax.crypto.spec.PBEParameterSpec;

/**
 * The parameters of a password-based MAC: salt, iteration count and,
 * optionally, the parameters of its scheme.
 */
public class J128PBMParameterSpec extends PBEParameterSpec {
	private PBMSchemeParameters schemeParams;

	public J128PBMParameterSpec(byte[] salt, int ic, PBMSchemeParameters schemeParams) {
		super(salt, ic);
		this.schemeParams = schemeParams;
	}

	public PBMSchemeParameters getSchemeParams() {
		return schemeParams;
	}
}
