/*
 * Encodes a BIT STRING, tag 0x03, as a leading unused-bits octet followed by the bytes held.
 * Encoding always writes that octet as 0; decoding checks it and keeps only the bytes after it.
 */
package br.com.jalvalor.asn1;

import br.com.jalvalor.misc.Tools;

/**
 * BIT STRING of whole octets.
 */
public class CommomBitString extends ASN1Object {

	private byte[] content;

	public CommomBitString() {
	}

	public CommomBitString(byte[] content) {
		this.content = content;
	}

	/**
	 * returns the bits, without the octet that counts the unused ones.
	 */
	public byte[] getContent() {
		return content;
	}

	public int get_Tag() {
		return 0x03;
	}

	public void recalculateContentSize(Encoder enc) {
		// One more than the data, for the unused-bits octet; 3 bytes give content size 4 and 03 04
		// 00 followed by the bytes on the wire.
		set_ContentSize(content.length + 1);
	}

	public void encodeContent(Encoder enc) {
		enc.write(new byte[] { 0 });
		enc.write(content);
	}

	public void decodeContent(Decoder dec, int contentSize) throws DecodingException {
		if (contentSize == 0)
			throw new DecodingException("BIT STRING without content");
		int unused = dec.readBytes(1)[0];
		// The byte is signed, so counts of 0x80 and above come out negative and are rejected; a
		// nonzero count with no data octet after it is rejected too.
		if (unused < 0 || unused > 7 || (unused > 0 && contentSize == 1))
			throw new DecodingException("BIT STRING with " + unused + " unused bits");
		content = dec.readBytes(contentSize - 1);
	}

	public void toString(String prefix, StringBuffer buf) {
		buf.append(Tools.toHex(content));
	}
}
