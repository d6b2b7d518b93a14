package br.com.jalvalor.j128;

import java.security.InvalidKeyException;

import javax.crypto.SecretKey;

/**
 * The <code>HMACSecretKey</code> class is a <code>javax.crypto.SecretKey
 * </code>
 * object that is used with Hash-based Message Authentication Code (HMAC)
 * algorithms.
 * 
 * @see SecretKey
 * 
 */
public class HMACSecretKey implements SecretKey {

	/**
	 * Byte representation of the thecorresponding key material.
	 */
	private byte[] encoded;

	/**
	 * Constructs a secret key from the given byte array.
	 * 
	 * @param encoded
	 *            the key material for the secret key.
	 * 
	 * @exception InvalidKeyException
	 *                if the given byte array is null, or does not contain at
	 *                least 5 bytes (40 bits)
	 */
	public HMACSecretKey(byte[] encoded) throws InvalidKeyException {
		// Check if the validity of the arguments is OK
		if (encoded == null) {
			throw new InvalidKeyException("null key");
		} else if (encoded.length < 5) {
			throw new InvalidKeyException(
					"small key length - less than 40 bits");
		}
		this.encoded = encoded;
	}

	/**
	 * Returns the Hash code of this key
	 * 
	 * @return hashcode
	 */
	public int hashCode() {
		int hashCode = 0;

		if (encoded != null) {
			for (int i = 0; i < encoded.length; i++) {
				hashCode = 31 * hashCode + (0xFF & encoded[i]);
			}
		}

		return hashCode;
	}

	/**
	 * Returns the equality of this object.
	 * 
	 * @return true if the given Object is equal to the one being asked
	 */
	public boolean equals(Object obj) {
		byte[] objEncoded;

		try {
			objEncoded = ((SecretKey) obj).getEncoded();
		} catch (Exception e) {
			return false;
		}
		if (encoded.length != objEncoded.length) {
			return false;
		}

		for (int i = 0; i < encoded.length; ++i) {
			if (encoded[i] != objEncoded[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the algorithm of this key. The algorithm that the key
	 * information as well as its identifer which it belongs to. In this case
	 * "HMAC"
	 * 
	 * @return the algorithm of this key
	 */
	public String getAlgorithm() {
		return "HMAC";
	}

	/**
	 * Returns the format for this secret key (in this case "RAW")
	 * 
	 * @return the format for this key.
	 */
	public String getFormat() {
		return "RAW";
	}

	/**
	 * Returns a copy of the encoded form of this secret key.
	 * 
	 * @return	the encoded key.
	 */
	public byte[] getEncoded() {
		return (byte[]) encoded.clone();
	}
}
