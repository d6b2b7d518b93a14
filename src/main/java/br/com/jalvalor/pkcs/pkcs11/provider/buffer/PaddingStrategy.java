package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

/**
 * Adds and removes the padding of the last block.
 */
public interface PaddingStrategy {

	/**
	 * pads the block after its first usedLen octets.
	 */
	void fillPadding(byte[] buffer, int offset, int usedLen, int blockLen);

	/**
	 * returns the length of the block without its padding.
	 */
	int removePadding(byte[] buffer, int offset, int len) throws PaddingException;
}
