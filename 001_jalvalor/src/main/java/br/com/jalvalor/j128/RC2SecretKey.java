package br.com.jalvalor.j128;

import java.security.InvalidKeyException;

import javax.crypto.SecretKey;

/**
 * Classes for operation with RC2 symmetric keys.
 * This class captures the functionality of a secret key.
 */

public class RC2SecretKey implements SecretKey { 

	private byte[] key;

        /** Creates a key from the given bytes.
 	 * @param k the initial value of the key
	 * @throws InvalidKeyException if the key is smaller than 40 bits or null
         */
	public RC2SecretKey(byte[] k) throws InvalidKeyException {
		if (k == null)
			throw new InvalidKeyException("null key");
		if (k.length < 5)
			throw new InvalidKeyException("small key length - less than 40 bits");
		key = k;
	}


       /**
	* Returns the hash code of the key. The hash code of the key
	* is computed from all key bytes
	* @return the hash code of the key.
	*/
        public int hashCode() {
		int code = 0;
		if (key != null) {
			for (int i = 0; i < key.length; i++)
				code = 31*code + (int) (key[i]&0xFF);
		}
		return code;
	}


        /**
	 * my own compare function
	 * returns true if the current key has the same
	 * current value as the given one.
 	 * @param k the other given key
	 * @return true if the current key has the same current value as the given one.
         */
	public boolean equals(Object k) {
		byte[] kBytes;

		try {
			kBytes = ((SecretKey)k).getEncoded();
		} catch (Exception e) { return false; } // this key is not a SecretKey compatible type

		// check if keys are of same length
		if (key.length != kBytes.length)
			return false;

		// compare the encoded bytes
		for (int i = 0; i < key.length; i++) {
			if (key[i] != kBytes[i]) {
				return false;
			}
		}

		return true;
	}


        /**
	 * Returns the algorithm name
 	 * @return the name of the algorithm. The field is RC2.
         */
	public String getAlgorithm() {
		return "RC2";
	}

        /**
	 * Returns the encoding format
 	 * @return the format. The field is RAW.
         */
	public String getFormat() {
		return "RAW";
	}

        /**
	 * Returns the encoded key
	 * @return the encoded key.
         */
	public byte[] getEncoded() {
		return (byte[])key.clone(); // return a clone
	}

}
