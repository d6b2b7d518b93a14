/*
 * Converts an OBJECT IDENTIFIER, tag 0x06, between its dotted string and its DER content. The
 * first two arcs merge into one value, 40 times the first plus the second. Each arc is then
 * written in base 128, high groups first, with the top bit set on every octet but the last. The
 * content is built in recalculateContentSize and cached for encodeContent.
 */
package br.com.jalvalor.asn1;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * OBJECT IDENTIFIER, held as its dotted string ("1.2.840.113549.1.1.1").
 */
public class ASN1ObjectIdentifier extends ASN1Object {

	private String value;
	private byte[] content;

	public ASN1ObjectIdentifier() {
	}

	public ASN1ObjectIdentifier(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public int get_Tag() {
		return 0x06;
	}

	public void recalculateContentSize(Encoder enc) {
		// Needs at least two arcs, and each must be a number, or BigInteger throws
		// NumberFormatException.
		String[] arcs = value.split("\\.");
		if (arcs.length < 2)
			throw new IllegalArgumentException("Invalid object identifier: " + value);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// E.g. 1.2 gives 42, written as the single octet 0x2A.
		BigInteger first = new BigInteger(arcs[0]).multiply(BigInteger.valueOf(40)).add(new BigInteger(arcs[1]));
		writeArc(out, first);
		for (int i = 2; i < arcs.length; i++)
			writeArc(out, new BigInteger(arcs[i]));
		content = out.toByteArray();
		set_ContentSize(content.length);
	}

	private static void writeArc(ByteArrayOutputStream out, BigInteger arc) {
		if (arc.signum() < 0)
			throw new IllegalArgumentException("Negative arc in object identifier: " + arc);
		// Counts the 7-bit groups, at least one so that arc 0 writes 0x00; e.g. 113549 has 17
		// bits, so 3 groups: 86 F7 0D.
		int groups = Math.max(1, (arc.bitLength() + 6) / 7);
		for (int i = groups - 1; i >= 0; i--)
			out.write((i > 0 ? 0x80 : 0) | arc.shiftRight(7 * i).intValue() & 0x7f);
	}

	public void encodeContent(Encoder enc) {
		enc.write(content);
	}

	public void decodeContent(Decoder dec, int contentSize) throws DecodingException {
		byte[] data = dec.readBytes(contentSize);
		// An empty content, or a last octet with the continuation bit set, would leave an arc
		// unfinished.
		if (contentSize == 0 || (data[contentSize - 1] & 0x80) != 0)
			throw new DecodingException("Truncated object identifier");
		StringBuffer sb = new StringBuffer();
		BigInteger arc = BigInteger.ZERO;
		for (int i = 0; i < data.length; i++) {
			arc = arc.shiftLeft(7).or(BigInteger.valueOf(data[i] & 0x7f));
			if ((data[i] & 0x80) != 0)
				continue;
			if (sb.length() == 0) {
				// Splits the merged first value back: below 80 the first arc is value/40, so 42
				// gives 1.2; 80 and above mean first arc 2, so 1079 gives 2.999.
				int first = arc.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : arc.intValue() / 40;
				sb.append(first).append('.').append(arc.subtract(BigInteger.valueOf(40L * first)));
			} else
				sb.append('.').append(arc);
			// Reset only after an octet without the continuation bit ends the arc.
			arc = BigInteger.ZERO;
		}
		value = sb.toString();
	}

	public void toString(String prefix, StringBuffer buf) {
		buf.append(value);
	}
}
