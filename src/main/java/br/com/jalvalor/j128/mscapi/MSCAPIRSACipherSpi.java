/*
 * Declares one static native routine; its native library must be loaded before any call.
 */
package br.com.jalvalor.j128.mscapi;

import java.security.KeyException;

public class MSCAPIRSACipherSpi
{
	public static native byte[] encryptDecrypt(byte[] data, int dataLen,
			long hCryptKeyPrv, boolean encrypt) throws KeyException;
}
