/*
 * Encodes and decodes an INTEGER, tag 0x02, as the minimal two's-complement big-endian octets of a
 * BigInteger.
 */
package br.com.jalvalor.asn1;

import java.math.BigInteger;

/**
 * INTEGER.
 */
public class ASN1Integer extends ASN1Object {

	private BigInteger value;
	private byte[] content;

	public ASN1Integer() {
	}

	public ASN1Integer(BigInteger value) {
		this.value = value;
	}

	public ASN1Integer(long value) {
		this(BigInteger.valueOf(value));
	}

	public BigInteger getValue() {
		return value;
	}

	public int get_Tag() {
		return 0x02;
	}

	public void recalculateContentSize(Encoder enc) {
		// Caches the octets for encodeContent, so recalculation must come first, as getBytes does;
		// e.g. 128 gives 00 80 and -1 gives FF.
		content = value.toByteArray();
		set_ContentSize(content.length);
	}

	public void encodeContent(Encoder enc) {
		enc.write(content);
	}

	public void decodeContent(Decoder dec, int contentSize) throws DecodingException {
		if (contentSize == 0)
			throw new DecodingException("INTEGER without content");
		// BigInteger reads the octets as signed two's complement, so FF decodes to -1.
		value = new BigInteger(dec.readBytes(contentSize));
	}

	public void toString(String prefix, StringBuffer buf) {
		buf.append(value);
	}
}
