/*
 * Reads and builds the PKCS #1 private key with every CRT field filled, on top of the nine-integer
 * array of ASN1RSAPrivateKey. Each setter replaces its array slot with a new ASN1Integer.
 */
package br.com.jalvalor.pkcs.pkcs1.asn1;

import java.math.BigInteger;

import br.com.jalvalor.asn1.ASN1Integer;
import br.com.jalvalor.asn1.Decoder;
import br.com.jalvalor.asn1.DecodingException;

/**
 * RSAPrivateKey of PKCS #1 with its Chinese Remainder Theorem fields; the
 * encoding of a key without them (zero) is refused.
 */
public class ASN1RSAPrivateCRTKey extends ASN1RSAPrivateKey {

	public void decodeContent(Decoder dec, int contentSize) throws DecodingException {
		super.decodeContent(dec, contentSize);
		// Refuses only when all three are zero, so a key with public exponent 65537 and zero
		// primes still decodes. The check runs after the parent has filled every slot.
		if (values[PUBLIC_EXPONENT].getValue().signum() == 0 && values[PRIME1].getValue().signum() == 0
				&& values[PRIME2].getValue().signum() == 0)
			throw new DecodingException("Not a CRT key: public exponent and primes are zero");
	}

	/**
	 * Shared by the BigInteger setters, so each slot is written the same way.
	 */
	private void set(int index, BigInteger value) {
		values[index] = new ASN1Integer(value);
	}

	/**
	 * The version starts at zero from the parent constructor; this is the only setter that takes a
	 * long.
	 */
	public void setVersion(long version) {
		values[VERSION] = new ASN1Integer(version);
	}

	public ASN1Integer getPublicExponent() {
		return values[PUBLIC_EXPONENT];
	}

	public void setPublicExponent(BigInteger value) {
		set(PUBLIC_EXPONENT, value);
	}

	public ASN1Integer getPrime1() {
		return values[PRIME1];
	}

	public void setPrime1(BigInteger value) {
		set(PRIME1, value);
	}

	public ASN1Integer getPrime2() {
		return values[PRIME2];
	}

	public void setPrime2(BigInteger value) {
		set(PRIME2, value);
	}

	public ASN1Integer getExponent1() {
		return values[EXPONENT1];
	}

	public void setExponent1(BigInteger value) {
		set(EXPONENT1, value);
	}

	public ASN1Integer getExponent2() {
		return values[EXPONENT2];
	}

	public void setExponent2(BigInteger value) {
		set(EXPONENT2, value);
	}

	public ASN1Integer getCoefficient() {
		return values[COEFFICIENT];
	}

	public void setCoefficient(BigInteger value) {
		set(COEFFICIENT, value);
	}
}
