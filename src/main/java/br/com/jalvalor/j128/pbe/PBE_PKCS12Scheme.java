/*
 * Builds ready-to-use ciphers for the PKCS#12 password-based encryption scheme described by a
 * PBE_PKCS12SchemeAlgSpec. createCipher takes the cipher and digest names, key size and IV size
 * from that spec, derives key bytes (and IV bytes when the spec has an IV) through PKCS12KDF, and
 * then initializes a cipher obtained from the "J128" provider. extractPassword turns a Key's
 * encoded bytes into the two-bytes-per-character, zero-terminated password form that is passed as
 * the password argument.
 */
package br.com.jalvalor.j128.pbe;

import br.com.jalvalor.jca.CryptoFactory;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Category;

/**
 * The scheme holds no state of its own beyond the algorithm spec, so one instance can create any
 * number of ciphers.
 */
class PBE_PKCS12Scheme implements PBEScheme {
	private static final Category cat = Category.getInstance(PBE_PKCS12Scheme.class.getName());
	public static final String PBE_PKCS12_ALG_PREFIX = "PBE-PKCS12";
	private PBE_PKCS12SchemeAlgSpec algSpec;
	
	public PBE_PKCS12Scheme(PBE_PKCS12SchemeAlgSpec algSpec) {
		this.algSpec = algSpec;
	}

	public Cipher createCipher(int mode, byte[] password, byte[] salt, int iterationCount, String blockMode, String pad, PBESchemeParameters params) throws PBEException {
		String cipherAlg = algSpec.getCipherAlg();
		int ivSize = algSpec.getIvSize();
		String reqCipherAlg;
		// A positive IV size marks a block cipher, which is requested in CBC mode with padding. A
		// zero IV size, as for the RC4 entries, requests the bare algorithm name.
		if (ivSize > 0) {
			reqCipherAlg = cipherAlg + "/CBC/PKCS#5";
		} else {
			reqCipherAlg = cipherAlg;
		}
		Cipher cipher;
		try {
			cipher = CryptoFactory.getFactory().createCipher(reqCipherAlg, "J128");
		} catch (NoSuchAlgorithmException e) {
			throw new PBEException("Could not find underlying cipher algorithm: " + cipherAlg + "/CBC", e);
		} catch (NoSuchPaddingException e) {
			throw new PBEException("Underlying cipher does not support the specified padding (" + cipherAlg + "/CBC)", e);
		} catch (NoSuchProviderException e) {
			throw new PBEException("J128 Provider not configured", e);
		}
		MessageDigest md;
		try {
			md = CryptoFactory.getFactory().createMessageDigest(algSpec.getDigestAlg());
		} catch (NoSuchAlgorithmException e) {
			throw new PBEException("Underlying message digest algorithm could not be created (" + algSpec.getDigestAlg() + ")");
		}
		int keySize = algSpec.getKeySize();
		int mdInputSize = algSpec.getMdInputSize();
		// Key and IV come from the same password, salt and iteration count and differ only in the
		// diversifier argument: 1 for the key bytes and 2 for the IV bytes.
		byte[] keyArray = PKCS12KDF.generateKey(md, mdInputSize, iterationCount, password, salt, 1, keySize);
		byte[] ivArray = null;
		if (ivSize > 0) {
			ivArray = PKCS12KDF.generateKey(md, mdInputSize, iterationCount, password, salt, 2, ivSize);
		}
		// Logged in bits, for example a 24-byte TripleDES key logs keySize=192.
		cat.info("keySize=" + keySize * 8);
		SecretKeySpec kspec = new SecretKeySpec(keyArray, cipherAlg);
		SecretKey sk;
		// Passing the raw bytes through the provider's key factory gives the cipher a key object
		// of its own type.
		try {
			SecretKeyFactory kf = CryptoFactory.getFactory().createSecretKeyFactory(cipherAlg, "J128");
			sk = kf.generateSecret(kspec);
		} catch (NoSuchAlgorithmException e) {
			cat.warn("Could not create key factory for underlying cipher algorithm (" + cipherAlg + ")", e);
			// When the provider has no key factory, the raw SecretKeySpec is used as the key and
			// only a warning is logged, so cipher creation still goes on.
			sk = kspec;
		} catch (InvalidKeySpecException e) {
			throw new PBEException("Underlying cipher algorithm key factory does not support generating key from SecretKeySpec (" + cipherAlg + ")", e);
		} catch (NoSuchProviderException e) {
			throw new PBEException("J128 Provider not configured", e);
		}
		AlgorithmParameterSpec spec = null;
		// The spec factory is consulted only when IV bytes were derived, so specs built with the
		// four-argument constructor, which have a null factory, never reach it.
		if (ivArray != null) {
			spec = algSpec.getSpecFactory().createSpec(ivArray);
		}
		try {
			if (spec != null) {
				cipher.init(mode, sk, spec);
			} else {
				cipher.init(mode, sk);
			}
		} catch (InvalidKeyException e) {
			throw new PBEException("Underlying cipher (" + cipherAlg + ") did not accept key", e);
		} catch (InvalidAlgorithmParameterException e) {
			throw new PBEException("Underlying cipher (" + cipherAlg + ") did not accept parameter spec:" + spec, e);
		}
		return cipher;
	}
	// Encodes the password as big-endian 16-bit characters followed by a two-byte zero terminator
	public byte[] extractPassword(Key key) {
		// String decodes the key bytes with the platform default charset. Each resulting char then
		// becomes two bytes, high byte first; for example "ab" gives 00 61 00 62 00 00, which is
		// 2*2+2 = 6 bytes.
		String str = new String(key.getEncoded());
		char[] chrs = str.toCharArray();
		byte[] b = new byte[2 * chrs.length + 2];
		for (int i = 0; i < chrs.length; i++) {
			int c = chrs[i];
			int p = 2 * i;
			b[p] = (byte)(c >> 8);
			b[p + 1] = (byte)c;
		}
		b[b.length - 1] = 0;
		b[b.length - 2] = 0;
		cat.info("key res length:" + b.length);
		return b;
	}
}
