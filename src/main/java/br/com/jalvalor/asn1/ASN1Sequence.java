package br.com.jalvalor.asn1;

/**
 * Base of the SEQUENCE types; subclasses encode and decode their fields in
 * order, alone or with the helpers below.
 */
public abstract class ASN1Sequence extends ASN1Object {

	public int get_Tag() {
		return 0x30;
	}

	/**
	 * sets the content size to the sum of the fields' sizes; a null field is an
	 * absent OPTIONAL one.
	 */
	protected void recalculateContentSize(Encoder enc, ASN1Object[] fields) {
		int size = 0;
		for (int i = 0; i < fields.length; i++)
			if (fields[i] != null) {
				fields[i]._recalculateSize(enc);
				size += fields[i].get_Size();
			}
		set_ContentSize(size);
	}

	protected static void encodeContent(Encoder enc, ASN1Object[] fields) throws EncodingException {
		for (int i = 0; i < fields.length; i++)
			if (fields[i] != null)
				fields[i]._encode(enc);
	}

	protected static <T extends ASN1Object> T decode(Decoder dec, T field) throws DecodingException {
		field._decode(dec);
		return field;
	}

	/**
	 * decodes field, or returns null when the content has ended or the next
	 * element has another tag (an absent OPTIONAL field).
	 */
	protected static <T extends ASN1Object> T decodeOptional(Decoder dec, T field) throws DecodingException {
		if (!dec.hasMore() || dec.peekTag() != field.get_Tag())
			return null;
		return decode(dec, field);
	}

	protected void toString(String prefix, StringBuffer buf, ASN1Object[] fields) {
		buf.append(prefix + "[seq " + getClass().getName() + " :\n");
		for (int i = 0; i < fields.length; i++) {
			buf.append(prefix + "  ");
			if (fields[i] == null)
				buf.append("(absent)");
			else
				fields[i].toString(prefix + "  ", buf);
			buf.append('\n');
		}
		buf.append(prefix + "]");
	}
}
