package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import org.apache.log4j.Category;

/**
 * @invariant cat != null; 
 */
public class PKCSPadStrategy implements PaddingStrategy {
	private static final Category cat = Category.getInstance(PKCSPadStrategy.class.getName());
	
	
	/**
	 * Removes the PKCS#7 padding from the buffer and returns the new buffer
	 * length.
	 * 
	 * @param buffer input and output buffer
	 * @param offset offset from where the padding starts
	 * @param len total length from the cyphertext 
	 * @return buffer full length minus padding length 
	 */
	public int removePadding(byte[] buffer, int offset, int len) throws PaddingException {
		if (cat.isDebugEnabled()) {
			cat.debug("removing padding from block of length " + len);
		}
		int v = buffer[offset + len - 1] & 255;
		if (v == 0 || v > len) {
			throw new PaddingException("Invalid PKCS padding");
		}
		int p = offset + len - v;
		for (int i = 0; i < v; i++) {
			if ((buffer[p+i] & 255) != v) {
				throw new PaddingException("Invalid PKCS padding");
			}
		}	
		return len - v;
	}

	public void fillPadding(byte[] buffer, int offset, int usedLen, int blockLen) {
		byte v = (byte) (blockLen - usedLen);
		for (int i = usedLen; i < blockLen; i++) {
			buffer[offset+i] = v; 
		}
		if (cat.isDebugEnabled()) {
			cat.debug("filled padding on block of length " + blockLen);
		}
	}

}
