/*
 * Derives keyLen bytes by hashing password||salt, then rehashing the result iterationCount−1 more
 * times to get T. When the digest is shorter than keyLen, it extends the output with H(counter as
 * decimal text || T) for counter 1, 2, and so on. For example, SHA-1 with keyLen 32 gives T's 20
 * bytes plus 12 bytes of H("1"||T).
 */
package br.com.jalvalor.j128.pbe;

import java.security.MessageDigest;

public class CMPKDF {
	public static byte[] generateKey(byte[] password,byte[] salt,int iterationCount,int keyLen,MessageDigest digest) {
		digest.reset();
		digest.update(password);
		digest.update(salt);
		for (int i = 1; i < iterationCount; i++) {
			// digest() returns the hash and resets, so each pass hashes only the previous output;
			// an iterationCount of 1 or less means a single hash.
			digest.update(digest.digest());
		}
		byte[] temp = digest.digest();
		byte[] res = new byte[keyLen];
		if (temp.length < res.length) {
			System.arraycopy(temp,0,res,0,temp.length);
			int from = temp.length;
			int cnt = 1;
			while (from < res.length) {
				digest.reset();
				digest.update((""+cnt).getBytes());
				cnt++;
				digest.update(temp);
				byte[] buff = digest.digest();
				int nCopy = buff.length;
				if (res.length - from < nCopy) {
					nCopy = res.length - from;
				}
				System.arraycopy(buff,0,res,from,nCopy);
				from += temp.length;
			}
		} else {
			System.arraycopy(temp,0,res,0,res.length);
		}
		return res;
	}
	
}
