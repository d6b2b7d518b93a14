package br.com.jalvalor.asn1;

import java.util.Arrays;

import br.com.jalvalor.misc.Tools;

/**
 * ANY: a whole element of any type, kept as its tag and content octets.
 */
public class ASN1Any extends ASN1Object {

	private int tag;
	private byte[] content;

	public ASN1Any() {
	}

	/**
	 * holds the element whose DER encoding is given.
	 */
	public ASN1Any(byte[] der) {
		try {
			set(der);
		} catch (DecodingException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	public ASN1Any(ASN1Object obj) throws EncodingException {
		copyContentFrom(obj);
	}

	private void set(byte[] der) throws DecodingException {
		Decoder dec = new Decoder(der, 0, der.length);
		tag = dec.peekTag();
		int length = dec.readHeader(tag);
		content = Arrays.copyOfRange(der, dec.getPosition(), dec.getPosition() + length);
		if (dec.getPosition() + length != der.length)
			throw new DecodingException("Octets after the end of the element");
	}

	/**
	 * decodes the element held into target.
	 */
	public void copyContent(ASN1Object target) throws DecodingException {
		target.decode(getByteArray());
	}

	/**
	 * holds the element obj from now on.
	 */
	public void copyContentFrom(ASN1Object obj) throws EncodingException {
		try {
			set(obj.getBytes());
		} catch (DecodingException e) {
			throw new EncodingException(e.getMessage());
		}
	}

	/**
	 * returns the DER encoding of the element held.
	 */
	public byte[] getByteArray() {
		Encoder enc = new Encoder();
		enc.writeTag(tag);
		enc.writeLength(content.length);
		enc.write(content);
		return enc.toByteArray();
	}

	public int get_Tag() {
		return tag;
	}

	public void recalculateContentSize(Encoder enc) {
		set_ContentSize(content.length);
	}

	public void encodeContent(Encoder enc) {
		enc.write(content);
	}

	public void _decode(Decoder dec) throws DecodingException {
		tag = dec.peekTag();
		super._decode(dec);
	}

	public void decodeContent(Decoder dec, int contentSize) throws DecodingException {
		content = dec.readBytes(contentSize);
	}

	public void toString(String prefix, StringBuffer buf) {
		buf.append("[ANY tag 0x" + Integer.toHexString(tag) + ": " + Tools.toHex(content) + "]");
	}
}
