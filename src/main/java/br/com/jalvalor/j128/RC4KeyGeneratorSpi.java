package br.com.jalvalor.j128;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

import br.com.jalvalor.license.License;

/**
 * This class implements the RC4 algorithm key generation.
 */
public class RC4KeyGeneratorSpi extends KeyGeneratorSpi {
	private SecureRandom random = null;

	private int keySize = 128;

	/**
	 * Creates an RC4KeyGenerator.
	 */
	public RC4KeyGeneratorSpi() {
		License.checkSDKJava();
	}

	/**
	 * Initializes this generator with the given random source and the default
	 * key size of 128 bits.
	 * 
	 * @param random
	 *            the source of randomness for this generator.
	 */
	public void engineInit(SecureRandom random) {
		License.checkSDKJava();
		if (random != null) {
			this.random = random;
		} else {
			random = new SecureRandom();
		}

		keySize = 128;
	}

	/**
	 * <p>
	 * Throws an InvalidAlgorithmParameterException, because none of the
	 * AlgorithmParameterSpec is supported.
	 * </p>
	 * 
	 * @param random
	 *            the source of randomness for this generator.
	 */
	public void engineInit(AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidAlgorithmParameterException {
		throw new InvalidAlgorithmParameterException(
				"AlgorithmParameterSpec is not supported");
	}

	/**
	 * Initializes the RC4 key generator to generate keys of the given size.
	 * 
	 * @param keysize
	 *            the size of the generated keys in bits.
	 * @param random
	 *            the source of randomness for this generator.
	 */
	public void engineInit(int keysize, SecureRandom random)
			throws InvalidParameterException {

		License.checkSDKJava();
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
	 * Generates an RC4 key.
	 * 
	 * @return the generated key.
	 */
	public SecretKey engineGenerateKey() {
		byte[] key = new byte[(keySize % 8 == 0) ? keySize / 8 : (keySize / 8) + 1];

		if (random == null) {
			random = new SecureRandom();
		}
		random.nextBytes(key);

		try {
			return new RC4SecretKey(key);
		} catch (InvalidKeyException ike) {
			// never happens
		}
		return null;
	}
}
