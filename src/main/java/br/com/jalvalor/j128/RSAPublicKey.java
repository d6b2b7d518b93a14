package br.com.jalvalor.j128;

import br.com.jalvalor.asn1.DecodingException;
import br.com.jalvalor.asn1.EncodingException;
import br.com.jalvalor.pkcs.pkcs1.asn1.ASN1RSAPublicKey;
import br.com.jalvalor.pkcs.pkcs1.asn1.PKCS1Constants;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.spec.RSAPublicKeySpec;

/**
 * Key for the RSA cipher, and consists of the public exponent and the modulus.
 */

public class RSAPublicKey implements java.security.interfaces.RSAPublicKey {

	public byte[] encoded;

	public RSAPublicKeySpec spec;

	public RSAPublicKey() {
		this.encoded = null;
	}

	/**
	 * Constructor with a byte array as a parameter.
	 *
	 * @param encoded The key material in encoded form.
	 * @throws InvalidKeyException If <b>encoded</b> is null or invalid.
	 */
	public RSAPublicKey(byte[] encoded) throws InvalidKeyException {
		if (encoded == null) {
			throw new InvalidKeyException("Key cannot be null");
		}
		this.encoded = encoded;
		ASN1RSAPublicKey pubKey = new ASN1RSAPublicKey();

		try {
			if (ASN1Tool.decodeSubjectPublicKeyInfo(encoded, PKCS1Constants.RSAENCRYPTION
					.toString(), null, pubKey)) {
				spec = new RSAPublicKeySpec(pubKey.getModulus()
						.getValue(), pubKey.getPublicExponent()
						.getValue());
			} else {
				throw new InvalidKeyException("Not a RSA Public key");
			}
		} catch (DecodingException exception) {
			throw new InvalidKeyException("Invalid encoded key: "
					+ exception.getMessage());
		}
	}

	/**
	 * Creates a RSAPublicKey from a key specification.
	 *
	 * @param spec The key specification.
	 * @throws InvalidKeyException If <b>spec</b> is null or the key cannot be
	 *             encoded.
	 */
	public RSAPublicKey(RSAPublicKeySpec spec) throws InvalidKeyException {
		if (spec == null) {
			throw new InvalidKeyException("keySpec cannot be null");
		}
		this.spec = new RSAPublicKeySpec(spec.getModulus(), spec
				.getPublicExponent());

		ASN1RSAPublicKey pubKey = new ASN1RSAPublicKey();
		pubKey.setModulus(spec.getModulus());
		pubKey.setPublicExponent(spec.getPublicExponent());
		try {
			encoded = ASN1Tool.buildPublicKeyInfo(PKCS1Constants.RSAENCRYPTION
					.toString(), null, pubKey);
		} catch (EncodingException exception) {
			throw new InvalidKeyException("Error encoding RSA Public Key:"
					+ exception);
		}
	}

	/**
	 * @param modulus The modulus.
	 * @param publicExponent The public exponent.
	 */
	public RSAPublicKey(java.math.BigInteger modulus,
			java.math.BigInteger publicExponent) throws InvalidKeyException {
		this(new RSAPublicKeySpec(modulus, publicExponent));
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
	 * Returns the format name reported for this key, <i>X.509</i>.
	 *
	 * @return The Java format name.
	 */
	public String getFormat() {
		return "X.509";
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

	public BigInteger getPublicExponent() {
		return spec.getPublicExponent();
	}
}
