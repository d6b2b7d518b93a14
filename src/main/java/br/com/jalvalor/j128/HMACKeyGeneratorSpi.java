package br.com.jalvalor.j128;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * Generates <code>HMAC</code> <code>SecretKey</code>s for use with any one
 * of the HMACwith* <code>javax.crypto.Mac</code> implementations.
 * 
 * @see javax.crypto.Mac
 * 
 */
public class HMACKeyGeneratorSpi extends KeyGeneratorSpi {

	/**
	 * The bit length of a produced key.
	 */
	private int keySize;

	/**
	 * The secure random generator used to produce keys.
	 */
	private SecureRandom random;

	/**
	 * Constructor
	 */
	public HMACKeyGeneratorSpi() {
		br.com.jalvalor.license.License.checkSDKJava();
		this.keySize = 128;
		this.random = null;
	}

	/**
	 * Initializes this key generator with a secure random number generator
	 * (SecureRandom). This method initializes the key length to the default
	 * value of 128 bits.
	 * <p>
	 * 
	 * @param random
	 *            The secure random generator to be used.
	 * 
	 * @see SecureRandom
	 */
	public void engineInit(SecureRandom random) {
		br.com.jalvalor.license.License.checkSDKJava();
		if (random != null) {
			this.random = random;
		} else {
			random = new SecureRandom();
		}

		this.keySize = 128;
	}

	/**
	 * Method is not supported!!!
	 * 
	 * @param params
	 *            The parameters for key generation
	 * @param random
	 *            The secure random generator to be used.
	 * 
	 * @throws InvalidAlgorithmParameterException
	 */
	public void engineInit(AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidAlgorithmParameterException {
		throw new InvalidAlgorithmParameterException(
				"AlgorithmParameterSpec is not supported");
	}

	/**
	 * Initializes this key generator with a key length and a secure random
	 * number generator (SecureRandom).
	 * <p>
	 * 
	 * @param keysize
	 *            Specifies the desired length of the key (in bits).
	 * @param random
	 *            The secure random generator to be used.
	 * 
	 * @throws InvalidParameterException
	 *             when the key size is less than 40 bits.
	 * 
	 * @see SecureRandom
	 */
	public void engineInit(int keysize, SecureRandom random)
			throws InvalidParameterException {
		br.com.jalvalor.license.License.checkSDKJava();
		if (random != null) {
			this.random = random;
		} else {
			random = new SecureRandom();
		}

		if (keysize < 40) {
			throw new InvalidParameterException(
					"small key length - less than 40 bits");
		}
		this.keySize = keysize;
	}

	/**
	 * Generates an HMAC secretkey.
	 * 
	 * @return the generated secret key.
	 */
	public SecretKey engineGenerateKey() {
		byte[] key = new byte[(keySize % 8 == 0) ? keySize / 8
				: (keySize / 8) + 1];
		if (random == null) {
			random = new SecureRandom();
		}
		random.nextBytes(key);

		SecretKey theSecretKey;
		try {
			theSecretKey = new HMACSecretKey(key);
		} catch (InvalidKeyException ike) {
			theSecretKey = null;
		}
		return theSecretKey;
	}
}
