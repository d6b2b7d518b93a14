/*
 * Holds the PKCS #1 public key as two ASN1Integer fields, modulus then public exponent. Encoding,
 * decoding and printing all take them in that order.
 */
package br.com.jalvalor.pkcs.pkcs1.asn1;

import java.math.BigInteger;

import br.com.jalvalor.asn1.ASN1Integer;
import br.com.jalvalor.asn1.ASN1Object;
import br.com.jalvalor.asn1.ASN1Sequence;
import br.com.jalvalor.asn1.Decoder;
import br.com.jalvalor.asn1.DecodingException;
import br.com.jalvalor.asn1.Encoder;
import br.com.jalvalor.asn1.EncodingException;

/**
 * RSAPublicKey ::= SEQUENCE { modulus INTEGER, publicExponent INTEGER }
 */
public class ASN1RSAPublicKey extends ASN1Sequence {

	/**
	 * Both fields stay null until a setter or decodeContent fills them.
	 */
	private ASN1Integer modulus;
	private ASN1Integer publicExponent;

	/**
	 * A new array is built on each call, so encoding and printing see the values that were set
	 * last.
	 */
	private ASN1Object[] fields() {
		return new ASN1Object[] { modulus, publicExponent };
	}

	public void recalculateContentSize(Encoder enc) {
		recalculateContentSize(enc, fields());
	}

	public void encodeContent(Encoder enc) throws EncodingException {
		encodeContent(enc, fields());
	}

	/**
	 * The modulus is read first, matching the order that fields() gives for encoding.
	 */
	public void decodeContent(Decoder dec, int contentSize) throws DecodingException {
		modulus = decode(dec, new ASN1Integer());
		publicExponent = decode(dec, new ASN1Integer());
	}

	public void toString(String prefix, StringBuffer buf) {
		toString(prefix, buf, fields());
	}

	public ASN1Integer getModulus() {
		return modulus;
	}

	public void setModulus(BigInteger modulus) {
		this.modulus = new ASN1Integer(modulus);
	}

	public ASN1Integer getPublicExponent() {
		return publicExponent;
	}

	public void setPublicExponent(BigInteger publicExponent) {
		this.publicExponent = new ASN1Integer(publicExponent);
	}
}
