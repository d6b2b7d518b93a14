package br.com.jalvalor.j128;

import br.com.jalvalor.asn1.DecodingException;
import br.com.jalvalor.asn1.EncodingException;
import br.com.jalvalor.pkcs.pkcs1.asn1.ASN1RSAPrivateCRTKey;
import br.com.jalvalor.pkcs.pkcs1.asn1.PKCS1Constants;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.spec.RSAPrivateCrtKeySpec;

/**
 * Key for the RSA cipher with CRT parameters.
 */

public class RSAPrivateCrtKey implements java.security.interfaces.RSAPrivateCrtKey {

	private byte[] encoded;

	private RSAPrivateCrtKeySpec spec;

	public RSAPrivateCrtKey() {
		this.encoded = null;
	}

	/**
	 * Constructor with a byte array as a parameter.
	 *
	 * @param encoded The key material in encoded form.
	 * @exception InvalidKeyException If <b>encoded</b> is invalid.
	 */
	public RSAPrivateCrtKey(byte[] encoded) throws InvalidKeyException {
		this.encoded = encoded;
		ASN1RSAPrivateCRTKey privKey_CRT = new ASN1RSAPrivateCRTKey();
		try {
			if (ASN1Tool.decodePrivateKeyInfo(encoded, PKCS1Constants.RSAENCRYPTION
					.toString(), null, privKey_CRT)) {

				spec = new RSAPrivateCrtKeySpec(privKey_CRT.getModulus()
						.getValue(), privKey_CRT.getPublicExponent()
						.getValue(), privKey_CRT.getPrivateExponent()
						.getValue(), privKey_CRT.getPrime1().getValue(),
						privKey_CRT.getPrime2().getValue(), privKey_CRT
								.getExponent1().getValue(), privKey_CRT
								.getExponent2().getValue(), privKey_CRT
								.getCoefficient().getValue());
			} else {
				throw new InvalidKeyException("Not a RSA Private CRT key");
			}
		} catch (DecodingException exception) {
			throw new InvalidKeyException("Invalid encoded key: "
					+ exception.getMessage());
		}
	}

	/**
	 * Creates a RSAPrivateCRTKey from a key specification.
	 *
	 * @param spec The key specification.
	 * @throws InvalidKeyException If the key cannot be encoded.
	 */
	public RSAPrivateCrtKey(RSAPrivateCrtKeySpec spec)
			throws InvalidKeyException {
		this.spec = new RSAPrivateCrtKeySpec(spec.getModulus(), spec
				.getPublicExponent(), spec.getPrivateExponent(), spec
				.getPrimeP(), spec.getPrimeQ(), spec.getPrimeExponentP(), spec
				.getPrimeExponentQ(), spec.getCrtCoefficient());
		ASN1RSAPrivateCRTKey privKey_CRT = new ASN1RSAPrivateCRTKey();
		privKey_CRT.setVersion(0L);
		privKey_CRT.setModulus(spec.getModulus());
		privKey_CRT.setPublicExponent(spec.getPublicExponent());
		privKey_CRT.setPrivateExponent(spec.getPrivateExponent());
		privKey_CRT.setPrime1(spec.getPrimeP());
		privKey_CRT.setPrime2(spec.getPrimeQ());
		privKey_CRT.setExponent1(spec.getPrimeExponentP());
		privKey_CRT.setExponent2(spec.getPrimeExponentQ());
		privKey_CRT.setCoefficient(spec.getCrtCoefficient());
		try {
			encoded = ASN1Tool.buildPrivateKeyInfo(PKCS1Constants.RSAENCRYPTION
					.toString(), null, privKey_CRT);
		} catch (EncodingException exception) {
			throw new InvalidKeyException(
					"Error encoding RSA Private CRT Key:" + exception);
		}
	}

	/**
	 * Creates a RSAPrivateCRTKey from the specified parameters.
	 * 
	 * @param modulus The modulus.
	 * @param publicExponent The public exponent.
	 * @param privateExponent The private exponent.
	 * @param primeP The prime factor of the modulus.
	 * @param primeQ The prime factor of the modulus.
	 * @param primeExponentP The prime's exponent <b>primeP</b>.
	 * @param primeExponentQ The prime's exponent <b>primeQ</b>.
	 * @param crtCoefficient The CRT coefficient <i>q'</i>, which is the inverse
	 *            of <i>q</i>.
	 */
	public RSAPrivateCrtKey(java.math.BigInteger modulus,
			java.math.BigInteger publicExponent,
			java.math.BigInteger privateExponent,
			java.math.BigInteger primeP, java.math.BigInteger primeQ,
			java.math.BigInteger primeExponentP,
			java.math.BigInteger primeExponentQ,
			java.math.BigInteger crtCoefficient) throws InvalidKeyException {
		this(new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent,
				primeP, primeQ, primeExponentP, primeExponentQ, crtCoefficient));
	}

	/**
	 * Returns the standard algorithm name for this key, "RSA".
	 *
	 * @return The Java algorithm name.
	 */
	public String getAlgorithm() {
		return "RSA";
	}

	/**
	 * Returns the standard format name for this key. The name is <i>PKCS#8</i>.
	 *
	 * @return The Java format name.
	 */
	public String getFormat() {
		return "PKCS#8";
	}

	/**
	 * Returns a copy of the key in its primary encoding format.
	 *
	 * @return The encoded key.
	 */
	public byte[] getEncoded() {
		return (byte[]) encoded.clone();
	}

	public BigInteger getModulus() {
		return spec.getModulus();
	}

	public BigInteger getPrivateExponent() {
		return spec.getPrivateExponent();
	}

	public BigInteger getPublicExponent() {
		return spec.getPublicExponent();
	}

	public BigInteger getPrimeP() {
		return spec.getPrimeP();
	}

	public BigInteger getPrimeQ() {
		return spec.getPrimeQ();
	}

	public BigInteger getPrimeExponentP() {
		return spec.getPrimeExponentP();
	}

	public BigInteger getPrimeExponentQ() {
		return spec.getPrimeExponentQ();
	}

	public BigInteger getCrtCoefficient() {
		return spec.getCrtCoefficient();
	}
}
