/*
 * Holds the nine INTEGERs of a PKCS #1 private key in one array whose index constants follow the
 * SEQUENCE order. Encoding, decoding and printing all work by walking that array.
 */
package br.com.jalvalor.pkcs.pkcs1.asn1;

import java.math.BigInteger;

import br.com.jalvalor.asn1.ASN1Integer;
import br.com.jalvalor.asn1.ASN1Sequence;
import br.com.jalvalor.asn1.Decoder;
import br.com.jalvalor.asn1.DecodingException;
import br.com.jalvalor.asn1.Encoder;
import br.com.jalvalor.asn1.EncodingException;

/**
 * RSAPrivateKey ::= SEQUENCE { version, modulus, publicExponent, privateExponent,
 * prime1, prime2, exponent1, exponent2, coefficient }, all INTEGER. A key known
 * by modulus and private exponent alone has the other fields zero.
 */
public class ASN1RSAPrivateKey extends ASN1Sequence {

	/**
	 * These are array positions, and encoding and decoding go in index order, so the constants
	 * must stay in field order.
	 */
	static final int VERSION = 0, MODULUS = 1, PUBLIC_EXPONENT = 2, PRIVATE_EXPONENT = 3, PRIME1 = 4, PRIME2 = 5,
			EXPONENT1 = 6, EXPONENT2 = 7, COEFFICIENT = 8;

	ASN1Integer[] values = new ASN1Integer[9];

	/**
	 * Every slot starts at zero, so a key given only a modulus and a private exponent still
	 * encodes all nine fields.
	 */
	public ASN1RSAPrivateKey() {
		for (int i = 0; i < values.length; i++)
			values[i] = new ASN1Integer(0);
	}

	public void recalculateContentSize(Encoder enc) {
		recalculateContentSize(enc, values);
	}

	public void encodeContent(Encoder enc) throws EncodingException {
		encodeContent(enc, values);
	}

	public void decodeContent(Decoder dec, int contentSize) throws DecodingException {
		// Reads exactly nine INTEGERs, one per slot in index order, replacing the zeros set by the
		// constructor.
		for (int i = 0; i < values.length; i++)
			values[i] = decode(dec, new ASN1Integer());
	}

	public void toString(String prefix, StringBuffer buf) {
		toString(prefix, buf, values);
	}

	public ASN1Integer getModulus() {
		return values[MODULUS];
	}

	public void setModulus(BigInteger modulus) {
		values[MODULUS] = new ASN1Integer(modulus);
	}

	public ASN1Integer getPrivateExponent() {
		return values[PRIVATE_EXPONENT];
	}

	public void setPrivateExponent(BigInteger privateExponent) {
		values[PRIVATE_EXPONENT] = new ASN1Integer(privateExponent);
	}
}
