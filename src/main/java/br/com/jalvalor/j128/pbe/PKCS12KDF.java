package br.com.jalvalor.j128.pbe;

import java.security.DigestException;
import java.security.MessageDigest;

/**
 * A utility class for generate key material according to PKCS #12.
 * Cipher/MAC keys and IVs can be generated; although keys and IVs
 * can be generated using SHA1 as specified in PKCS #12 we allow
 * usage of other digest algorithms as well here. Normally the digest
 * algorithm would be the same as used in the following MAC or for
 * the following cipher algorithm.
 *
 */
public class PKCS12KDF {
	public static final int CIPHER_KEY = 1;
	public static final int CIPHER_IV = 2;
	public static final int MAC_KEY = 3;
	
	public static byte[] generateKey(MessageDigest md, int mdInputSize, int iterationCount, byte[] password, byte[] salt, int purpose, int keySize) throws PBEException {
		int mdOutputSize = md.getDigestLength();
		int passSize = password.length;
		int saltSize = salt.length;
		
		//
		// Generate a diversifying array
		//
		byte[] diversifier = new byte[mdInputSize];
		for (int i=0; i<diversifier.length; i++)
			diversifier[i] = (byte) purpose;
		
		//
		// Generate salt and password regions
		//
		int Srest = (mdInputSize - saltSize % mdInputSize) % mdInputSize;
		int Ssize = saltSize + Srest;
		int Prest = (mdInputSize - passSize % mdInputSize) % mdInputSize;
		int Psize = passSize + Prest;
		
		byte[] I = new byte[Ssize + Psize];
		fill(I, 0, Ssize, salt);
		fill(I, Ssize, Psize, password);

		//
		// hash loop
		//
		int c = (keySize / mdOutputSize) + ((keySize % mdOutputSize > 0) ? 1 : 0);
		
		byte[] A = new byte[c * mdOutputSize];
		byte[] B1 = new byte[mdInputSize];
		for (int i=0; i<A.length; i+=mdOutputSize) {
			try {
				repeatHash(md, iterationCount, diversifier, I, A, i, mdOutputSize);
			} catch (DigestException e) {
				throw new PBEException("Digest error", e);
			}
			fill(B1, 0, B1.length, A, i, mdOutputSize);
			modifyI(I, B1);
		}
		
		byte[] res = new byte[keySize];
		System.arraycopy(A, 0, res, 0, keySize);
		
		return res;
	}
	
	private static void fill(byte[] dest, int pos, int len, byte[] src, int spos, int slen) {
		for (int i=0; i<len; i++) {
			dest[pos + i] = src[spos + i % slen];
		}
	}
	
	private static void fill(byte[] dest, int pos, int len, byte[] src) {
		fill(dest, pos, len, src, 0, src.length);
	}
	
	private static void repeatHash(MessageDigest md, int iterationCount, byte[] D, byte[] I, byte[] A, int pos, int len) throws DigestException {
		md.reset();
		md.update(D);
		md.update(I);
		md.digest(A, pos, len);

		for (int i=1; i<iterationCount; i++) {
			md.reset();
			md.update(A, pos, len);
			md.digest(A, pos, len);
		}
	}

	private static void modifyI(byte[] I, byte[] B1) {
		for (int i=0; i<I.length; i += B1.length) {
			int carry = 1;
			
			for (int n=B1.length - 1; n >= 0; n--) {
				int Ivalue = ((int) I[i + n]) & 0xff;
				int Bvalue = ((int) B1[n]) & 0xff;
				int sum = (Ivalue + Bvalue + carry);
				I[i + n] = (byte) sum;
				carry = sum >> 8;
			}
		}
	}
}
