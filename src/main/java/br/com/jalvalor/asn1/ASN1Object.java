package br.com.jalvalor.asn1;

/**
 * Base of all ASN.1 objects, DER encoded: a tag, a length and the content that
 * each subclass encodes and decodes.
 */
public abstract class ASN1Object {

	private int contentSize;

	/**
	 * returns the identifier octet of this object.
	 */
	public abstract int get_Tag();

	/**
	 * computes the size of the content (and of the inner objects) and sets it
	 * with set_ContentSize.
	 */
	public abstract void recalculateContentSize(Encoder enc);

	public abstract void encodeContent(Encoder enc) throws EncodingException;

	public abstract void decodeContent(Decoder dec, int contentSize) throws DecodingException;

	public abstract void toString(String prefix, StringBuffer buf);

	public void set_ContentSize(int contentSize) {
		this.contentSize = contentSize;
	}

	public void _recalculateSize(Encoder enc) {
		recalculateContentSize(enc);
	}

	/**
	 * returns the size of the whole encoding, as last calculated.
	 */
	public int get_Size() {
		return 1 + Encoder.lengthOfLength(contentSize) + contentSize;
	}

	public void _encode(Encoder enc) throws EncodingException {
		enc.writeTag(get_Tag());
		enc.writeLength(contentSize);
		encodeContent(enc);
	}

	public void _decode(Decoder dec) throws DecodingException {
		int length = dec.readHeader(get_Tag());
		int limit = dec.getLimit();
		int end = dec.getPosition() + length;
		dec.setLimit(end);
		decodeContent(dec, length);
		if (dec.getPosition() != end)
			throw new DecodingException((end - dec.getPosition()) + " octets left undecoded in " + getClass().getName());
		dec.setLimit(limit);
	}

	/**
	 * records in the map that this object's tag stands for the alternative
	 * index of a choice.
	 */
	public void _fillTagMap(TagMap map, int index) {
		map.put(get_Tag(), index, getClass());
	}

	/**
	 * returns the DER encoding.
	 */
	public byte[] getBytes() throws EncodingException {
		Encoder enc = new Encoder();
		_recalculateSize(enc);
		_encode(enc);
		return enc.toByteArray();
	}

	/**
	 * decodes the whole array, which must hold exactly one object of this type.
	 */
	public void decode(byte[] data) throws DecodingException {
		Decoder dec = new Decoder(data, 0, data.length);
		_decode(dec);
		if (dec.hasMore())
			throw new DecodingException((data.length - dec.getPosition()) + " octets after the end of " + getClass().getName());
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		toString("", buf);
		return buf.toString();
	}
}
