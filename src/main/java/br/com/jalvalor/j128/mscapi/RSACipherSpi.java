/*
 * Routes RSA through CryptoAPI when the key is an RSAPrivateKey of a Windows store, and through
 * the inherited RSA otherwise. For a store key, every update only buffers its input and returns no
 * output. The final call then sends the whole buffer in one call to
 * MSCAPIRSACipherSpi.encryptDecrypt with the key's handle. The key field picks the path for every
 * method, and each init clears the buffer.
 */
package br.com.jalvalor.j128.mscapi;

import br.com.jalvalor.license.License;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

/**
 * <p>The RSA cipher (PKCS #1) of J128MSCAPI: a key of a Windows store works
 * through CryptoAPI, on the whole data at the end; other RSA keys, such as the
 * public keys of the stores' certificates, work as J128's RSA.</p>
 */
public class RSACipherSpi extends br.com.jalvalor.j128.RSACipherSpi {

	/**
	 * Null when the inherited RSA is in use; set only for store keys.
	 */
	private RSAPrivateKey key;
	private boolean encrypt;
	/**
	 * Input collected for a store key since the last init or final call.
	 */
	private final ByteArrayOutputStream data = new ByteArrayOutputStream();

	public RSACipherSpi() {
		super();
		JMSCAPILib.loadLib();
	}

	public void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
		// Drops input left from an earlier use, so a new init starts empty.
		data.reset();
		if (key instanceof RSAPrivateKey) {
			License.checkSDKJava();
			this.key = (RSAPrivateKey) key;
			// WRAP_MODE counts as encrypting; every other mode decrypts.
			encrypt = opmode == Cipher.ENCRYPT_MODE || opmode == Cipher.WRAP_MODE;
		} else {
			this.key = null;
			super.engineInit(opmode, key, random);
		}
	}

	public int engineGetBlockSize() {
		// Modulus size in bytes; e.g. 2048 bits give 256.
		return key == null ? super.engineGetBlockSize() : key.bitLength() / 8;
	}

	public int engineGetOutputSize(int inputLen) {
		return key == null ? super.engineGetOutputSize(inputLen) : key.bitLength() / 8;
	}

	public byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
		if (key == null)
			return super.engineUpdate(input, inputOffset, inputLen);
		data.write(input, inputOffset, inputLen);
		// Output comes only from doFinal; updates just buffer.
		return new byte[0];
	}

	public int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
			throws ShortBufferException {
		if (key == null)
			return super.engineUpdate(input, inputOffset, inputLen, output, outputOffset);
		data.write(input, inputOffset, inputLen);
		return 0;
	}

	public byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
			throws IllegalBlockSizeException, BadPaddingException {
		if (key == null)
			return super.engineDoFinal(input, inputOffset, inputLen);
		// A null input finishes with only the buffered data.
		if (input != null)
			data.write(input, inputOffset, inputLen);
		byte[] text = data.toByteArray();
		// Cleared before the native call, so a failure leaves no input behind for the next
		// operation.
		data.reset();
		try {
			return MSCAPIRSACipherSpi.encryptDecrypt(text, text.length, key.getHCryptKey(), encrypt);
		} catch (KeyException e) {
			// A failure while encrypting surfaces as IllegalBlockSizeException and one while
			// decrypting as BadPaddingException, matching the checked exceptions this method
			// declares.
			if (encrypt)
				throw new IllegalBlockSizeException(e.getMessage());
			throw new BadPaddingException(e.getMessage());
		}
	}

	public int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
			throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
		if (key == null)
			return super.engineDoFinal(input, inputOffset, inputLen, output, outputOffset);
		byte[] res = engineDoFinal(input, inputOffset, inputLen);
		// The result size is known only after the operation, so the check comes after it; the
		// result is then copied at outputOffset and its length returned.
		if (output.length - outputOffset < res.length)
			throw new ShortBufferException("output buffer is too small to hold the result");
		System.arraycopy(res, 0, output, outputOffset, res.length);
		return res.length;
	}
}
