package br.com.jalvalor.j128;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * This class defines the <i>Service Provider Interface</i> (<b>SPI</b>) for
 * the <code>KeyPairGenerator</code> class, which is used to generate pairs of
 * public and private keys.
 */

public class RSAKeyPairGeneratorSpi extends KeyPairGeneratorSpi {

	private SecureRandom random = null;

	private RSAAlgorithmParameterSpec paramSpec = null;

	/**
	 * Creates a KeyPairGenerator object.
	 */
	public RSAKeyPairGeneratorSpi() {
		super();
		br.com.jalvalor.license.License.checkSDKJava();
		try {
			paramSpec = new RSAAlgorithmParameterSpec(1024);
		} catch (InvalidParameterSpecException e) {
		}
	}

	/**
	 * Initializes the key pair generator for a certain keysize, using the
	 * default parameter set.
	 *
	 * @param keysize The keysize.
	 * @param random The source of randomness for the generator.
	 */
	public void initialize(int keysize, SecureRandom random) {

		this.random = random;
		br.com.jalvalor.license.License.checkSDKJava();
		try {
			paramSpec = new RSAAlgorithmParameterSpec(keysize);
		} catch (InvalidParameterSpecException e) {
			try {
				paramSpec = new RSAAlgorithmParameterSpec(512);
			} catch (InvalidParameterSpecException e1) {
			}
		}
	}

	/**
	 * Initializes the key pair generator with a set of algorithm-specific
	 * parameters.
	 *
	 * @param params The set of parameters.
	 * @param random The source of randomness for the generator.
	 * 
	 * @exception InvalidAlgorithmParameterException If the given parameters are
	 *                inappropriate for this key pair generator.
	 */
	public void initialize(AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidAlgorithmParameterException {
		if (!(params instanceof RSAAlgorithmParameterSpec)) {
			throw new InvalidAlgorithmParameterException(
					"not a br.com.jalvalor.j128.RSAAlgorithmParameterSpec");
		}
		br.com.jalvalor.license.License.checkSDKJava();
		this.random = random;
		this.paramSpec = (RSAAlgorithmParameterSpec) params;
	}

	/**
	 * Generates a key pair.
	 *
	 * @return The newly generated key pair.
	 */
	public KeyPair generateKeyPair() {
		BigInteger p, q, n, e, d, dp, dq, qInv;

		RSAPublicKey pu = null;
		PrivateKey pv = null;

		int certProb = paramSpec.getCertainty();
		int keySize = paramSpec.getKeySize();

		boolean repeat = false;
		e = null;
		d = null;
		dp = null;
		dq = null;

		byte seed[] = new byte[20];
		int pSize, qSize;

		if (random == null)
			random = new SecureRandom();
		random.nextBytes(seed);
		int rAtual = 0;
		pSize = keySize / 2 - rAtual;
		qSize = keySize - pSize;
		// exponent types 1 to 3 use a fixed public exponent
		switch (paramSpec.getPublicExponentType()) {
		case 1:
			e = new BigInteger("65537");
			break;
		case 2:
			e = new BigInteger("3");
			break;
		case 3:
			e = new BigInteger("17");
			break;
		}
		do {
			random.nextBytes(seed);
			p = new BigInteger(pSize, certProb, new SecureRandom(seed));

			// reject a p shorter than requested
			BigInteger test;
			repeat = false;
			if (p.bitLength() < pSize) {
				repeat = true;
				continue;
			}

			if (e != null) {
				test = p.subtract(BigInteger.ONE);
				test = test.mod(e);
				if (test.equals(BigInteger.ZERO)) {
					repeat = true;
					continue;
				}
			}

			do {
				// reject a q shorter than requested
				repeat = false;
				random.nextBytes(seed);
				q = new BigInteger(qSize, certProb, new SecureRandom(seed));

				if (q.bitLength() < qSize) {
					repeat = true;
					continue;
				}

				if (e != null) {
					test = q.subtract(BigInteger.ONE);
					test = test.mod(e);
					if (test.equals(BigInteger.ZERO)) {
						repeat = true;
						continue;
					}
				}
			} while (repeat);

			// the modulus must have exactly the requested size
			n = p.multiply(q);
			if (n.bitLength() == keySize) {
				BigInteger p1minus1 = p.subtract(BigInteger.ONE);
				BigInteger q1minus1 = q.subtract(BigInteger.ONE);
				BigInteger phi = (p1minus1).multiply(q1minus1);
				boolean primerror1 = false;
				switch (paramSpec.getPublicExponentType()) {
				case 4:
				case 5: {
					// both cases random exponent - get one
					do {
						primerror1 = false;
						try {
							random.nextBytes(seed);
							// type 4: 32-bit exponent, type 5: half the key size
							if (paramSpec.getPublicExponentType() == 4) {
								e = new BigInteger(32, new SecureRandom(seed));
							} else{
                                                            e = new BigInteger(pSize, new SecureRandom(seed));
                                                        }
							d = e.modInverse(phi);
						} catch (ArithmeticException ex) {
							primerror1 = true;
						}
					} while (primerror1);
				}
				}

				if (d == null) {
					d = e.modInverse(phi);
				}
				try {
					// build the key
					pu = new RSAPublicKey(n, e);
					// key format 1: plain (non-CRT) private key
					if ((paramSpec.getPrivateKeyType() == 1)) {
						pv = new RSAPrivateKey(n, d);
					} else {

						// CRT values
						dp = d.mod(p.subtract(BigInteger.ONE));
						dq = d.mod(q.subtract(BigInteger.ONE));
						qInv = q.modInverse(p);
						pv = new RSAPrivateCrtKey(n, e, d, p, q, dp, dq, qInv);
					}
				} catch (InvalidKeyException ex) {
					// never should get here
					ex.printStackTrace();
					System.exit(0);
				}
				return new KeyPair(pu, pv);
			}
		} while(true);
	}
}
