/*
 * Holds a DESede key as raw bytes, at least five of them, hands out copies through getEncoded and
 * compares keys by content.
 */
package br.com.jalvalor.j128;

import java.security.InvalidKeyException;

import javax.crypto.SecretKey;

public class TripleDESSecretKey implements SecretKey {
	
	private byte[] encoded;
	
	public TripleDESSecretKey(byte[] key) throws InvalidKeyException {
		if(key == null) {
			throw new InvalidKeyException("null key");
		}
		if(key.length < 5){
			throw new InvalidKeyException("small key length - less than 40 bits");
		}
		encoded = key;
	}
	
	public int hashCode() {
		// Folds each byte as an unsigned value with multiplier 31, so two of these keys with the
		// same bytes hash alike.
		int hashCode = 0;
		if(encoded != null){
			for(int i=0; i<encoded.length; i++)
				hashCode=31*hashCode + (encoded[i] & 0xff);
		}
		return hashCode;
	}
	
	public boolean equals(Object obj) {
		byte[] objEncoded;
		try {
			// A null or non-SecretKey argument makes the cast or the call throw, which is caught
			// to return false; any SecretKey with the same bytes is equal, whatever its algorithm.
			objEncoded = ((SecretKey) obj).getEncoded();
		}
		catch(Exception e) {
			return false;
		}
		if(encoded.length != objEncoded.length)
			return false;
		for(int i=0; i<encoded.length; i++)
			if(encoded[i] != objEncoded[i]) {
				return false;
			}
		return true;
	}

	public String getAlgorithm() {
		return "DESede";
	}

	public String getFormat() {
		return "RAW";
	}

	public byte[] getEncoded() {
		return (byte[])((byte[])encoded.clone());
	}

}
