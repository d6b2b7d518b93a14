/*
 * Derives a key from a password and salt by hashing their concatenation once and then rehashing
 * the digest for the remaining iterations. The result is the first dkLen bytes of the final
 * digest.
 */
package br.com.jalvalor.j128.pbe;

import java.security.MessageDigest;

public class PBKDF1 {
	 public static byte[] generateKey(MessageDigest hashFunc, byte[] password, byte[] salt, int iterationCount, int dkLen) throws PBEException {
		// Reset drops any data the caller left in the digest, so only password and salt enter the
		// first hash.
		hashFunc.reset();
		int hLen = hashFunc.getDigestLength();
		// Output comes from a single digest, so with SHA1 (20 bytes) a dkLen of 16 works, but 21
		// is rejected.
		if (dkLen > hLen) {
			throw new PBEException("Derived greater than underlying hash funciton (" + dkLen + ">" + hLen + ")");
		}
		byte[] passwordAndSalt = new byte[password.length + salt.length];
		System.arraycopy(password, 0, passwordAndSalt, 0, password.length);
		System.arraycopy(salt, 0, passwordAndSalt, password.length, salt.length);
		byte[] t = new byte[hLen];
		hashFunc.update(passwordAndSalt);
		t = hashFunc.digest();
		// An iterationCount of 1 or less leaves only the first hash, that of password followed by
		// salt.
		for (int i = 1 ; i < iterationCount ; i++) {
			hashFunc.update(t);
			t = hashFunc.digest();
		}
		byte[] derivedKey = new byte[dkLen];
		System.arraycopy(t, 0, derivedKey, 0, dkLen);
		return derivedKey;
	}
}
