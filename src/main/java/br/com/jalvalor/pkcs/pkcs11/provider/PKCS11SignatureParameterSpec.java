/*
 * Carries one flag, useDigestOnToken, which PKCS11SignatureSpi passes to its strategy factory when
 * the spec is set through engineSetParameter.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import java.security.spec.AlgorithmParameterSpec;

public class PKCS11SignatureParameterSpec implements AlgorithmParameterSpec
{

	private boolean useDigestOnToken;
	
	public PKCS11SignatureParameterSpec(boolean useDigestOnToken)
	{
		super();
		this.useDigestOnToken = useDigestOnToken;
	}

	public boolean getUseDigestOnToken()
	{
		return useDigestOnToken;
	}
	
}
