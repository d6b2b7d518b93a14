/*
 * Holds one alternative of a CHOICE and passes tag, size, encoding and content calls through to
 * it, so a choice adds no header of its own. On decoding, the next tag is looked up in the TagMap
 * given by the subclass to find the alternative's index and class. A new instance of that class is
 * made through its no-argument constructor and decodes the element. which() reports the index,
 * which is -1 until set_Object or a decode sets it.
 */
package br.com.jalvalor.asn1;

/**
 * Base of the CHOICE types: it is encoded as the alternative chosen, which is
 * told on decoding by its tag.
 */
public abstract class ASN1Choice extends ASN1Object {

	/**
	 * Maps each tag to an alternative index and class; only _decode reads it.
	 */
	private TagMap map;
	private int index = -1;
	private ASN1Object chosen;

	protected ASN1Choice(TagMap map, ASN1ChoiceElementInfo[] info) {
		this.map = map;
	}

	/**
	 * Records the alternative and its index together; which() returns this index.
	 */
	protected void set_Object(int index, ASN1Object value) {
		this.index = index;
		this.chosen = value;
	}

	protected ASN1Object get_Object() {
		return chosen;
	}

	/**
	 * returns the index of the alternative chosen, or -1.
	 */
	public int which() {
		return index;
	}

	/**
	 * This and the other delegating methods, except _encode and toString, dereference chosen
	 * directly, so an alternative must be chosen first.
	 */
	public int get_Tag() {
		return chosen.get_Tag();
	}

	public void _recalculateSize(Encoder enc) {
		chosen._recalculateSize(enc);
	}

	public int get_Size() {
		return chosen.get_Size();
	}

	public void _encode(Encoder enc) throws EncodingException {
		// Checked here so that encoding an empty choice fails with an EncodingException naming the
		// choice class.
		if (chosen == null)
			throw new EncodingException("No alternative chosen in " + getClass().getName());
		chosen._encode(enc);
	}

	public void _decode(Decoder dec) throws DecodingException {
		int tag = dec.peekTag();
		int i = map.getIndex(tag);
		if (i < 0)
			throw new DecodingException("Tag 0x" + Integer.toHexString(tag) + " is no alternative of " + getClass().getName());
		ASN1Object value;
		try {
			// The alternative's class needs a no-argument constructor that reflection can call;
			// otherwise the ReflectiveOperationException becomes a DecodingException.
			value = (ASN1Object) map.getType(tag).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new DecodingException("Cannot create " + map.getType(tag).getName() + ": " + e);
		}
		// The new object reads the whole element, header included, checking the same tag again and
		// its length against the decoder's limit.
		value._decode(dec);
		set_Object(i, value);
	}

	public void recalculateContentSize(Encoder enc) {
		chosen.recalculateContentSize(enc);
	}

	public void encodeContent(Encoder enc) throws EncodingException {
		chosen.encodeContent(enc);
	}

	public void decodeContent(Decoder dec, int contentSize) throws DecodingException {
		chosen.decodeContent(dec, contentSize);
	}

	public void toString(String prefix, StringBuffer buf) {
		// Prints the index, -1 when none is chosen, then the alternative nested two spaces deeper.
		buf.append(prefix + "[choice " + index + ": ");
		if (chosen != null)
			chosen.toString(prefix + "  ", buf);
		buf.append("]");
	}
}
