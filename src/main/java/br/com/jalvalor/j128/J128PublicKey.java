/*
 * Decodes a built-in Base64 key constant into an RSAPublicKey, doing so again on every call.
 */
package br.com.jalvalor.j128;

import br.com.jalvalor.misc.Base64;

import java.security.InvalidKeyException;
import java.security.PublicKey;

public final class J128PublicKey
{
	
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCOOAuVxBti1TWkbyy9mumC7eIehuJN2ACYmZAQecnrwWLpopIZBw5D/oPlaIBNzU+2FTb7sS+bzFbQHNr0R6X6N6aLnpN7nnKuHrj653utn/iDut5WuvPqlSZIy+IJDHXon7gZ/MRanQvr1w5Yg7f7MVlTOGJ/2yicDQ1eJH7+FQIDAQAB";

	/**
	 * retrieves the RSA PublicKey of the J128 Cryptographic provider
	 */
	public final static PublicKey getPublicKey()
	{
		byte [] encPublicKey = Base64.base64Decode(PUBLIC_KEY.getBytes());
		try {
			return new RSAPublicKey(encPublicKey);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		// Reached only when RSAPublicKey rejects the bytes; the error is printed and null
		// returned, so callers must check for null.
		return null;
	}
}
