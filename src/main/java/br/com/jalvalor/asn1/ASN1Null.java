/*
 * Encodes NULL as tag 0x05 with no content, giving 05 00, and rejects any content on decoding.
 */
package br.com.jalvalor.asn1;

/**
 * NULL.
 */
public class ASN1Null extends ASN1Object {

	public int get_Tag() {
		return 0x05;
	}

	public void recalculateContentSize(Encoder enc) {
		set_ContentSize(0);
	}

	public void encodeContent(Encoder enc) {
	}

	public void decodeContent(Decoder dec, int contentSize) throws DecodingException {
		// Any length but zero, e.g. 05 01 00, is not a NULL.
		if (contentSize != 0)
			throw new DecodingException("NULL with content");
	}

	public void toString(String prefix, StringBuffer buf) {
		buf.append("NULL");
	}
}
