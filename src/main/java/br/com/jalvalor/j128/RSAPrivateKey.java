package br.com.jalvalor.j128;

import br.com.jalvalor.asn1.DecodingException;
import br.com.jalvalor.asn1.EncodingException;
import br.com.jalvalor.pkcs.pkcs1.asn1.ASN1RSAPrivateKey;
import br.com.jalvalor.pkcs.pkcs1.asn1.PKCS1Constants;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.spec.RSAPrivateKeySpec;

/**
 * Key for the RSA cipher, and consists of the private exponent and the modulus.
 */

public class RSAPrivateKey implements java.security.interfaces.RSAPrivateKey {

	private byte[] encoded;

	private RSAPrivateKeySpec spec;

	public RSAPrivateKey() {
		this.encoded = null;
	}

	/**
	 * Constructor with a byte array as a parameter.
	 *
	 * @param encoded The key material in encoded form.
	 * @throws InvalidKeyException If <b>encoded</b> is invalid.
	 */
	public RSAPrivateKey(byte[] encoded) throws InvalidKeyException {
		this.encoded = encoded;

		ASN1RSAPrivateKey privKey = new ASN1RSAPrivateKey();
		try {
			if (ASN1Tool.decodePrivateKeyInfo(encoded, PKCS1Constants.RSAENCRYPTION
					.toString(), null, privKey)) {
				spec = new RSAPrivateKeySpec(privKey.getModulus().getValue(),
						privKey.getPrivateExponent().getValue());
			} else {
				throw new InvalidKeyException("Not a RSA Private key");
			}
		} catch (DecodingException exception) {
			throw new InvalidKeyException("Invalid encoded key: "
					+ exception.getMessage());
		}
	}

	/**
	 * Creates a RSAPrivateKey from a key specification.
	 *
	 * @param spec The key specification.
	 * @throws InvalidKeyException If the key cannot be encoded.
	 */
	public RSAPrivateKey(RSAPrivateKeySpec spec) throws InvalidKeyException {
		this.spec = new RSAPrivateKeySpec(spec.getModulus(), spec
				.getPrivateExponent());
		ASN1RSAPrivateKey privKey = new ASN1RSAPrivateKey();
		privKey.setModulus(spec.getModulus());
		privKey.setPrivateExponent(spec.getPrivateExponent());
		try {
			encoded = ASN1Tool.buildPrivateKeyInfo(PKCS1Constants.RSAENCRYPTION
					.toString(), null, privKey);
		} catch (EncodingException exception) {
			throw new InvalidKeyException("Error encoding RSA Private Key:"
					+ exception);
		}
	}

	/**
	 * @param modulus The modulus.
	 * @param privateExponent The private exponent.
	 */
	public RSAPrivateKey(java.math.BigInteger modulus,
			java.math.BigInteger privateExponent) throws InvalidKeyException {
		this(new RSAPrivateKeySpec(modulus, privateExponent));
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
}
