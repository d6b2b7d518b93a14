package br.com.jalvalor.pkcs.pkcs11;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Encodes values as the PKCS #11 module takes them in mechanism parameters.
 */
public class LocalEncoder {

	private final int ulongSize;

	/**
	 * @param ulongSize the size of a CK_ULONG, in bytes
	 */
	public LocalEncoder(int ulongSize) {
		this.ulongSize = ulongSize;
	}

	/**
	 * returns a CK_ULONG in the platform's size and byte order.
	 */
	public byte[] encodeULong(long value) {
		ByteBuffer buf = ByteBuffer.allocate(ulongSize).order(ByteOrder.nativeOrder());
		if (ulongSize == 8)
			buf.putLong(value);
		else
			buf.putInt((int) value);
		return buf.array();
	}
}
