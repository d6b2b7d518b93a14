/*
 * Derives 16 bytes with PBKDF1 from the password, salt and iteration count, using the digest named
 * by its alg spec. The first 8 bytes become the cipher key and the last 8 become the CBC IV. It
 * returns a J128 cipher already initialised for the requested operation. The cipher algorithm, the
 * digest and the IV spec factory all come from the PBES1SchemeAlgSpec given at construction.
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
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Category;

class PBES1Scheme implements PBEScheme {
	private static final Category log = Category.getInstance(PBES1Scheme.class.getName());
	public static final String PBES1_ALG_PREFIX = "PBES1";
	
	private PBES1SchemeAlgSpec algSpec;

	public PBES1Scheme(PBES1SchemeAlgSpec algSpec) {
		this.algSpec = algSpec;
	}

	public Cipher createCipher(int mode, byte[] password, byte[] salt, int ic, String cipherMode, String padding,PBESchemeParameters schemeParams) throws PBEException {
		String cipherAlg = algSpec.getCipherAlg();

		Cipher cipher = null;
		try {
			// The transformation is fixed to CBC with PKCS#5 padding and is looked up in the J128
			// provider.
			cipher = CryptoFactory.getFactory().createCipher(cipherAlg + "/CBC/PKCS#5","J128");
		} catch (NoSuchAlgorithmException e) {
			throw new PBEException("Could not find underlying cipher algorithm: " + cipherAlg + "/CBC",e);
		} catch (NoSuchPaddingException e) {
			throw new PBEException("Underlying cipher does not support the specified padding (" + cipherAlg+"/CBC)",e);
		} catch (NoSuchProviderException e) {
			throw new PBEException("J128 Provider not configured",e);
		}
		MessageDigest digest = null;
		try {
			digest = CryptoFactory.getFactory().createMessageDigest(algSpec.getDigestAlg());
		} catch (NoSuchAlgorithmException e1) {
			throw new PBEException("Underlying message digest algorithm could not be created (" + algSpec.getDigestAlg()+")");
		}
		// 8*2 = 16 bytes are split below: for generated bytes g, key = g[0..7] and iv = g[8..15].
		byte[] generated = PBKDF1.generateKey(digest,password,salt,ic,8*2);
		byte[] key = new byte[8];
		byte[] iv = new byte[8];
		System.arraycopy(generated,0,key,0,8);
		System.arraycopy(generated,8,iv,0,8);
		SecretKeySpec keySpec = new SecretKeySpec(key,cipherAlg);
		// The raw spec is kept as a fallback: if no secret key factory exists for the algorithm,
		// only a warning is logged and the spec itself is used as the key.
		SecretKey secretKey = keySpec;
		try {
			secretKey = CryptoFactory.getFactory().createSecretKeyFactory(cipherAlg,"J128").generateSecret(keySpec);
		} catch (NoSuchAlgorithmException e) {
			log.warn("Could not create key factory for underlying cipher algorithm (" + cipherAlg + ")",e);
		} catch (InvalidKeySpecException e) {
			throw new PBEException("Underlying cipher algorithm key factory does not support generating key from SecretKeySpec (" + cipherAlg +")",e);
		} catch (NoSuchProviderException e) {
			throw new PBEException("J128 Provider not configured",e);
		}
		// The alg spec's factory decides which parameter spec type wraps the 8-byte IV.
		AlgorithmParameterSpec ivspec = algSpec.getSpecFactory().createSpec(iv);
		try {
			cipher.init(mode,secretKey,ivspec);
		} catch (InvalidKeyException e1) {
			throw new PBEException("Underlying cipher (" + cipherAlg + ") did not accept key",e1);
		} catch (InvalidAlgorithmParameterException e) {
			throw new PBEException("Underlying cipher (" + cipherAlg + ") did not accept parameter spec:" + ivspec,e);
		}
		return cipher;
	}

	/**
	 * The password bytes are the key's encoded form, with no conversion.
	 */
	public byte[] extractPassword(Key key) {
		return key.getEncoded();
	}
}
