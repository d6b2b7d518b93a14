package br.com.jalvalor.misc;

/**
 * Bit rotation of byte arrays.
 */
public class BitRotation {

	/**
	 * rotates the whole array, read as one big-endian bit string, left by
	 * bits; returns a new array of the same length.
	 */
	public static byte[] byteArrayLeftRotation(byte[] data, int bits) {
		int n = data.length;
		byte[] res = new byte[n];
		if (n == 0)
			return res;
		bits = bits % (8 * n);
		int bytes = bits / 8;
		int shift = bits % 8;
		for (int i = 0; i < n; i++) {
			int hi = data[(i + bytes) % n] & 0xff;
			int lo = data[(i + bytes + 1) % n] & 0xff;
			res[i] = (byte) ((hi << shift) | (lo >>> (8 - shift)));
		}
		return res;
	}
}
