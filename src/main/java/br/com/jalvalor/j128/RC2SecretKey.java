/*
 * Holds raw RC2 key bytes, at least 5 of them, keeping the caller's array without copying it but
 * handing out copies from getEncoded.
 */
package br.com.jalvalor.j128;

import java.security.InvalidKeyException;

import javax.crypto.SecretKey;

public class RC2SecretKey implements SecretKey {
	private byte[] encoded;

	public RC2SecretKey(byte[] encoded) throws InvalidKeyException {
	if (encoded == null) throw(new InvalidKeyException("null key"));
		else if (encoded.length < 5) 
			throw(new InvalidKeyException("small key length - less than 40 bits"));
		else this.encoded = encoded;
	}

	@Override
	public int hashCode() {
		int h = 0;
		if (encoded != null) { 
			for (int i = 0; i < encoded.length; i++) {
				// Mixes unsigned bytes with a factor of 31; for example, {1, 2} gives 31*1+2 = 33.
				h = 31 * h + ((int) encoded[i] & 0xFF);
			}
		}
		return (h);
	}

	@Override
	public boolean equals(Object obj) {
		byte[] enc2;
		try {
			enc2 = ((SecretKey)obj).getEncoded();
		} catch (Exception e) {
			// A null or non-SecretKey argument ends here with false.
			return false;
		}
		// Only the bytes are compared, so another SecretKey with equal bytes but a different
		// algorithm counts as equal.
		if (this.encoded.length != enc2.length) return false;
		else {
			for (int i = 0; i < this.encoded.length; i++) {
				if (this.encoded[i] != enc2[i]) return false;
			}
		}
	return true;
	}

	/**
	 * Returns "RC2"
	 */
	public String getAlgorithm() {
		return ("RC2");
	}
	
	/**
	 * Returns "RAW"
	 */
	public String getFormat() {
		return ("RAW");
	}
	
	/**
	 * Returns a clone of the encoded representation of the key
	 */
	public byte[] getEncoded() {
		return ((byte[]) encoded.clone());
	}
}
