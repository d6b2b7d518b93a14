package br.com.jalvalor.j128.mscapi;

/**
 * The CryptoAPI handles of a key of a Windows store.
 */
final class MSCAPIKey
{
	/**
	 * Releases the key and its provider context; a handle of 0 is skipped.
	 */
	static native void cleanUpValue(long hCryptProv, long hCryptKey);
}
