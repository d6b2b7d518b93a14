package br.com.jalvalor.j128;

import br.com.jalvalor.jca.CryptoFactory;

import java.math.BigInteger;
import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.DHGenParameterSpec;
import javax.crypto.spec.DHParameterSpec;

/**
 * This class is used to generate the parameters used with the Diffie-Hellman
 * (DH) key agreement protocol.
 * <p>
 * DH parameters generation requires a large amount of computations. Its
 * computational complexity is proportional to the size of the prime modulus p.
 * The default size is set to 1024.
 */
public class DHParameterGeneratorSpi extends AlgorithmParameterGeneratorSpi {

	private final int CERTAINTY = 30;

	private int primeSize;

	private int exponentSize;

	private SecureRandom random;

	public DHParameterGeneratorSpi() {
		br.com.jalvalor.license.License.checkSDKJava();
		primeSize = 1024;
		exponentSize = 1016;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.security.AlgorithmParameterGeneratorSpi#engineInit(int,
	 *      java.security.SecureRandom)
	 */
	public void engineInit(int size, SecureRandom random) {
		primeSize = size <= 8 ? 8 : size;
		br.com.jalvalor.license.License.checkSDKJava();
		exponentSize = 0;
		this.random = random;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.security.AlgorithmParameterGeneratorSpi#engineInit(java.security.spec.AlgorithmParameterSpec,
	 *      java.security.SecureRandom)
	 */
	public void engineInit(AlgorithmParameterSpec genParamSpec,
			SecureRandom random) throws InvalidAlgorithmParameterException {
		int prmSz = 0, expSz = 0;
		br.com.jalvalor.license.License.checkSDKJava();
		if (!(genParamSpec instanceof DHGenParameterSpec)) {
			throw new InvalidAlgorithmParameterException(
					"Invalid DH parameter generator specidicaion");
		}
		prmSz = ((DHGenParameterSpec) genParamSpec).getPrimeSize();
		expSz = ((DHGenParameterSpec) genParamSpec).getExponentSize();
		if (prmSz <= 0) {
			throw new InvalidAlgorithmParameterException(
					"Prime p has to be larger than 0(zero)");
		}
		if (expSz <= 0) {
			throw new InvalidAlgorithmParameterException(
					"The exponent's size has to be larger than 0(zero)");
		}
		if (expSz >= prmSz) {
			throw new InvalidAlgorithmParameterException(
					"The exponent's size has to be smaller than prime p's size");
		}
		primeSize = prmSz;
		exponentSize = expSz;
		this.random = random;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.security.AlgorithmParameterGeneratorSpi#engineGenerateParameters()
	 */
	public AlgorithmParameters engineGenerateParameters() {
		DHParameterSpec dhParamSpec = null;
		AlgorithmParameters algParams = null;
		BigInteger dh_p = null;
		BigInteger dh_g = null;
		boolean flag = false;
		do {
			flag = false;
			dh_p = new BigInteger(primeSize, CERTAINTY, random);
			if (dh_p.bitLength() < primeSize) {
				flag = true;
			}
		} while (flag);
		// -- use 2 as the generator

		dh_g = BigInteger.valueOf(2);

		// -- Assign the generated parameters to the DH spec.
		dhParamSpec = new DHParameterSpec(dh_p, dh_g, exponentSize);
		// -- Instantiate the AlgorithmParameters
		try {
			algParams = CryptoFactory.getFactory().createAlgorithmParameters(
					"DH", "J128");
			// -- Initialize and return it
			algParams.init(dhParamSpec);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Algorithm's implementation not found. "
					+ e.getMessage());
		} catch (NoSuchProviderException e) {
			throw new RuntimeException("Provider not found: " + e.getMessage());
		} catch (InvalidParameterSpecException e) {
			throw new RuntimeException("Invalid DH paramenter specification. ");
		}
		return algParams;
	}
}
