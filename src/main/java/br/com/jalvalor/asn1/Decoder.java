package br.com.jalvalor.asn1;

import java.util.Arrays;

/**
 * Reads DER elements from a byte array. Its limit is the end of the element
 * being decoded, so that no inner element reads past it.
 */
public class Decoder {

	private byte[] buf;
	private int position;
	private int limit;
	private int lastLength;

	public Decoder(byte[] buf, int off, int len) {
		this.buf = buf;
		this.position = off;
		this.limit = off + len;
	}

	/**
	 * returns the index of the next octet.
	 */
	public int getPosition() {
		return position;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	/**
	 * returns the content length of the last element header decoded.
	 */
	public int getLastElementContentLength() {
		return lastLength;
	}

	/**
	 * tells whether octets are left before the limit.
	 */
	public boolean hasMore() {
		return position < limit;
	}

	/**
	 * returns the tag of the next element without reading it.
	 */
	public int peekTag() throws DecodingException {
		if (!hasMore())
			throw new DecodingException("End of data at " + position + ", an element was expected");
		int tag = buf[position] & 0xff;
		if ((tag & 0x1f) == 0x1f)
			throw new DecodingException("Multi-octet tag at " + position + " not supported");
		return tag;
	}

	/**
	 * reads the tag and length of the next element; its content need not be
	 * there yet.
	 */
	public void decodeElementHeader() throws DecodingException {
		peekTag();
		position++;
		if (!hasMore())
			throw new DecodingException("End of data at " + position + ", a length was expected");
		int first = buf[position++] & 0xff;
		if (first < 0x80) {
			lastLength = first;
			return;
		}
		int n = first & 0x7f;
		if (n == 0 || n > 4)
			throw new DecodingException("Unsupported length form 0x" + Integer.toHexString(first) + " at " + (position - 1));
		if (limit - position < n)
			throw new DecodingException("End of data at " + limit + " inside a length");
		long length = 0;
		for (int i = 0; i < n; i++)
			length = (length << 8) | (buf[position++] & 0xff);
		if (length > Integer.MAX_VALUE)
			throw new DecodingException("Length " + length + " too large");
		lastLength = (int) length;
	}

	/**
	 * reads the header of the next element, which must have the tag given and
	 * fit before the limit; returns its content length.
	 */
	public int readHeader(int tag) throws DecodingException {
		int found = peekTag();
		if (found != tag)
			throw new DecodingException("Tag 0x" + Integer.toHexString(found) + " found at " + position + ", 0x"
					+ Integer.toHexString(tag) + " expected");
		decodeElementHeader();
		if (lastLength > limit - position)
			throw new DecodingException("Length " + lastLength + " at " + position + " goes past the end (" + limit + ")");
		return lastLength;
	}

	public byte[] readBytes(int len) throws DecodingException {
		if (len > limit - position)
			throw new DecodingException("End of data at " + limit + ", " + len + " octets expected at " + position);
		byte[] res = Arrays.copyOfRange(buf, position, position + len);
		position += len;
		return res;
	}
}
