/*
 * Holds Diffie-Hellman domain parameters as an ASN.1 SEQUENCE of prime, base and an optional
 * private value length, filled either through the setters or by decodeContent. Sizing, encoding
 * and printing all walk the array from fields(), so its order is the order on the wire.
 */
package br.com.jalvalor.pkcs.pkcs3.asn1;

import java.math.BigInteger;

import br.com.jalvalor.asn1.ASN1Integer;
import br.com.jalvalor.asn1.ASN1Object;
import br.com.jalvalor.asn1.ASN1Sequence;
import br.com.jalvalor.asn1.Decoder;
import br.com.jalvalor.asn1.DecodingException;
import br.com.jalvalor.asn1.Encoder;
import br.com.jalvalor.asn1.EncodingException;

/**
 * DHParameter ::= SEQUENCE { prime INTEGER, base INTEGER, privateValueLength INTEGER OPTIONAL }
 */
public class DHParameter extends ASN1Sequence {

	private ASN1Integer prime;
	private ASN1Integer base;
	private ASN1Integer privateValueLength;

	/**
	 * Rebuilt on every call, so values set after construction are picked up by the next size
	 * calculation or encode.
	 */
	private ASN1Object[] fields() {
		return new ASN1Object[] { prime, base, privateValueLength };
	}

	public void recalculateContentSize(Encoder enc) {
		recalculateContentSize(enc, fields());
	}

	public void encodeContent(Encoder enc) throws EncodingException {
		encodeContent(enc, fields());
	}

	public void decodeContent(Decoder dec, int contentSize) throws DecodingException {
		prime = decode(dec, new ASN1Integer());
		base = decode(dec, new ASN1Integer());
		// hasPrivateValueLength is true only when this field ends up non-null, whether through
		// this read or through the setter.
		privateValueLength = decodeOptional(dec, new ASN1Integer());
	}

	public void toString(String prefix, StringBuffer buf) {
		toString(prefix, buf, fields());
	}

	public ASN1Integer getPrime() {
		return prime;
	}

	public void setPrime(BigInteger prime) {
		this.prime = new ASN1Integer(prime);
	}

	public ASN1Integer getBase() {
		return base;
	}

	public void setBase(BigInteger base) {
		this.base = new ASN1Integer(base);
	}

	public boolean hasPrivateValueLength() {
		return privateValueLength != null;
	}

	public ASN1Integer getPrivateValueLength() {
		return privateValueLength;
	}

	public void setPrivateValueLength(long privateValueLength) {
		this.privateValueLength = new ASN1Integer(privateValueLength);
	}
}
