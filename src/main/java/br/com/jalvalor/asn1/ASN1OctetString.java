/*
 * Holds OCTET STRING content, tag 0x04, as a byte array kept by reference. The constructors and
 * setByteArray store the array given, and getByteArray returns it without copying.
 */
package br.com.jalvalor.asn1;

import br.com.jalvalor.misc.Tools;

/**
 * OCTET STRING.
 */
public class ASN1OctetString extends ASN1Object {

	private byte[] value;

	public ASN1OctetString() {
	}

	public ASN1OctetString(byte[] value) {
		this.value = value;
	}

	public ASN1OctetString(ByteSource value) {
		this(value.toByteArray());
	}

	/**
	 * holds the DER encoding of obj.
	 */
	public ASN1OctetString(ASN1Object obj) throws EncodingException {
		// Wraps a whole encoding; e.g. a NULL becomes 04 02 05 00.
		this(obj.getBytes());
	}

	public byte[] getByteArray() {
		return value;
	}

	public void setByteArray(byte[] value) {
		this.value = value;
	}

	public int get_Tag() {
		return 0x04;
	}

	public void recalculateContentSize(Encoder enc) {
		// value must be set before encoding; its length is the content size.
		set_ContentSize(value.length);
	}

	public void encodeContent(Encoder enc) {
		enc.write(value);
	}

	public void decodeContent(Decoder dec, int contentSize) throws DecodingException {
		value = dec.readBytes(contentSize);
	}

	public void toString(String prefix, StringBuffer buf) {
		buf.append(Tools.toHex(value));
	}
}
