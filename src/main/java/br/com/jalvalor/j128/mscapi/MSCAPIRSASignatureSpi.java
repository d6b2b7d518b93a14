package br.com.jalvalor.j128.mscapi;

import java.security.SignatureException;

public class MSCAPIRSASignatureSpi
{
	/**
	 * Signs the provided message digest with the private key.
	 * 
	 * @param hash
	 *            the message digest that should be signed
	 * @param algID
	 *            the signature algorithm identifier
	 * @return the signature
	 * @throws SignatureException
	 */
	public static native byte[] signHash(byte[] hash, int hashLen, String algID,
			long hCryptProv, long hCryptKey) throws SignatureException;
}
