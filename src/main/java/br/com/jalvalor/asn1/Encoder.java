package br.com.jalvalor.asn1;

import java.io.ByteArrayOutputStream;

/**
 * Collects the DER octets of ASN.1 objects.
 */
public class Encoder {

	private ByteArrayOutputStream out = new ByteArrayOutputStream();

	/**
	 * returns the number of octets of the DER length of a content of that size.
	 */
	public static int lengthOfLength(int length) {
		int n = 1;
		if (length > 127)
			for (; length != 0; length >>>= 8)
				n++;
		return n;
	}

	public void writeTag(int tag) {
		out.write(tag);
	}

	public void writeLength(int length) {
		int n = lengthOfLength(length) - 1;
		if (n == 0) {
			out.write(length);
			return;
		}
		out.write(0x80 | n);
		for (int i = n - 1; i >= 0; i--)
			out.write(length >>> (8 * i));
	}

	public void write(byte[] data) {
		out.write(data, 0, data.length);
	}

	public byte[] toByteArray() {
		return out.toByteArray();
	}
}
