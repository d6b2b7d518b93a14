package br.com.jalvalor.j128;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

import br.com.jalvalor.license.License;

/**
 * <p>
 * This class implements RC4 algorithm.
 * </p>
 * <p>
 * You cannot instantiate that class directly, but instead, use the
 * <code>getInstance</code> method to create a <code>Cipher</code> object and
 * have an RC4 cipher implementation attached to it:
 * 
 * <pre>
 * Cipher c = Cipher.getInstance(&quot;RC4&quot;);
 * </pre>
 * 
 * </p>
 */
public class RC4CipherSpi extends CipherSpi {
	private SecureRandom random = null;

	private int[] S = new int[256];

	private int[] iniBox;

	private int[] key = null;

	private int i, j;

	/**
	 * <p>
	 * Creates an RC4Cipher object
	 * </p>
	 */
	public RC4CipherSpi() {
		random = null;
		License.checkSDKJava();
	}

	/**
	 * <p>
	 * Does nothing, because the RC4 algorithm has no mode.
	 * </p>
	 * 
	 * @param mode
	 *            the mode by which this cipher will be used.
	 */
	public void engineSetMode(String mode) throws NoSuchAlgorithmException {
	}

	/**
	 * <p>
	 * Does nothing, because the RC4 algorithm doesn't use padding schemes.
	 * </p>
	 * 
	 * @param padding
	 *            the padding scheme by which this cipher will be used.
	 */
	public void engineSetPadding(String padding) throws NoSuchPaddingException {
	}

	/**
	 * <p>
	 * Returns the block size (in bytes). RC4 is a stream cipher.
	 * 
	 * @return the block size. Always 1 byte because RC4 is a stream algorithm.
	 */
	public int engineGetBlockSize() {
		return 1;
	}

	/**
	 * <p>
	 * Return the size (in bytes) of the output when encrypting or decrypting a
	 * block of the given size with the RC4 algorithm.
	 * 
	 * @param inputLen
	 *            the input block.
	 * @return the input size because it is a stream algorithm.
	 */
	public int engineGetOutputSize(int inputLen) {
		return inputLen;
	}

	/**
	 * <p>
	 * Since the RC4 algorithm has no mode and operates with the whole plain
	 * text, will not be initialization vectors.
	 * </p>
	 * 
	 * @return always null.
	 */
	public byte[] engineGetIV() {
		return null;
	}

	/**
	 * Does nothing. RC4 algorithm has no mode of operation.
	 */
	public AlgorithmParameters engineGetParameters() {
		return null;
	}

	/**
	 * <p>
	 * Initialize this cipher instance with the given key.
	 * </p>
	 * 
	 * @param opmode
	 *            the operation mode of this cipher (this is one of the
	 *            following: <code>ENCRYPT_MODE</code>,
	 *            <code>DECRYPT_MODE</code>, <code>WRAP_MODE</code> or
	 *            <code>UNWRAP_MODE</code>).
	 * @param key
	 *            the key, that must be at least 40 bits long.
	 * @param random
	 *            the source of randomness for this cipher.
	 * @throws InvalidKeyException
	 *             if the given key is inappropriate for initializing this
	 *             cipher.
	 */
	public void engineInit(int opmode, Key key, SecureRandom random)
			throws InvalidKeyException {

		License.checkSDKJava();
		if (key == null) {
			throw new InvalidKeyException("null key");
		}

		byte[] k = key.getEncoded();

		if (k.length < 5) {
			throw new InvalidKeyException(
					"small key length - less than 40 bits");
		}

		this.key = new int[k.length];

		for (int i = 0; i < k.length; i++) {
			this.key[i] = k[i];
		}

		this.random = random;
		init();
	}

	/**
	 * throw an InvalidAlgorithmParameterException. The RC4 algorithm (use a
	 * stream cipher).
	 * 
	 * @param opmode
	 *            the operation mode of this cipher.
	 * @param key
	 *            the encryption key.
	 * @param params
	 *            the algorithm parameters. the algorithm parameters.
	 * @param random
	 *            the source of randomness.
	 * @throws InvalidKeyException
	 *             if the given key is inappropriate for initializing this
	 *             cipher.
	 * @throws InvalidAlgorithmParameterException
	 *             if the given algorithm parameters are inappropriate for this
	 *             cipher.
	 */
	public void engineInit(int opmode, Key key, AlgorithmParameterSpec params,
			SecureRandom random) throws InvalidKeyException,
			InvalidAlgorithmParameterException {
		throw new InvalidAlgorithmParameterException(
				"this cipher does not use algorithm parameters");
	}

	/**
	 * throw an InvalidAlgorithmParameterException. The RC4 algorithm (use a
	 * stream cipher).
	 * 
	 * @param opmode
	 *            the operation mode of this cipher.
	 * @param key
	 *            the encryption key.
	 * @param params
	 *            the algorithm parameters.
	 * @param random
	 *            the source of randomness.
	 * @throws InvalidKeyException
	 *             if the given key is inappropriate for initializing this
	 *             cipher.
	 * @throws InvalidAlgorithmParameterException
	 *             if the given algorithm parameters are inappropriate for this
	 *             cipher.
	 */
	public void engineInit(int opmode, Key key, AlgorithmParameters params,
			SecureRandom random) throws InvalidKeyException,
			InvalidAlgorithmParameterException {
		throw new InvalidAlgorithmParameterException(
				"this cipher does not use algorithm parameters");
	}

	/**
	 * EncryptOperation/encrypt the first <code>inputLen</code> bytes in
	 * <code>input</code>, and returns the result in a new buffer.
	 * 
	 * @param input
	 *            the input buffer.
	 * @param inputOffset
	 *            the offset in <code>input</code> where the data begin.
	 * @param inputLen
	 *            the number of bytes to encrypt/decrypt.
	 * @return the encrypted/decrypted buffer.
	 */
	public byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
		byte[] output = new byte[this.engineGetOutputSize(inputLen)];

		try {
			this.engineUpdate(input, inputOffset, inputLen, output, 0);
		} catch (ShortBufferException sbe) {
			sbe.printStackTrace();
		}

		return output;
	}

	/**
	 * EncryptOperation/decrypt the first <code>inputLen</code> bytes in
	 * <code>input</code>, and stores the output in <code>output</code>.
	 * 
	 * @param input
	 *            the input buffer.
	 * @param inputOffset
	 *            the offset in <code>input</code> where the data begin.
	 * @param inputLen
	 *            the number of bytes to encrypt.
	 * @param output
	 *            the output buffer.
	 * @param outputOffset
	 *            the offset in <code>output</code> where the result is stored.
	 * @return the number of bytes stored in <code>output</code>.
	 * @throws ShortBufferException
	 *             if the given output buffer is too small to hold the result.
	 */
	public int engineUpdate(byte[] input, int inputOffset, int inputLen,
			byte[] output, int outputOffset) throws ShortBufferException {

		int len = inputLen;
		if (inputLen > (output.length - outputOffset)) {
			throw new ShortBufferException(
					"The output buffer is smaller than the buffer generated");
		}

		inputLen += inputOffset;

		for (; inputOffset < inputLen;) {
			i = ((i + 1) & 0xff);
			j = ((j + S[i]) & 0xff);
			int aux = S[i];
			S[i] = S[j];
			S[j] = aux;
			int t = (S[i] + S[j]) & 0xff;
			output[outputOffset++] = (byte) (S[t] ^ input[inputOffset++]);
		}

		return len;
	}

	/**
	 * Encrypted/decrypt the requested number of bytes from the input buffer,
	 * and returns the result as a new buffer. With the RC4 algorithm, after an
	 * encrypt/decrypt operation the encryption mechanism returns to your
	 * initial state.
	 * 
	 * @param input
	 *            the input data.
	 * @param inputOffset
	 *            the input offset.
	 * @param inputLen
	 *            the input length.
	 * @return the encrypted/decrypted cipher text, or null if the input is
	 *         null or the offset or length is negative.
	 * @throws IllegalBlockSizeException
	 *             if the last block must be padded before being encrypted, but
	 *             the total input length is not a multiple of the block size.
	 * @throws BadPaddingException
	 *             if the last block of a decryption operation doesn't match the
	 *             padding scheme.
	 */
	public byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
			throws IllegalBlockSizeException, BadPaddingException {
		if (inputOffset < 0 || inputLen < 0) {
			return null;
		}

		byte[] output = new byte[this.engineGetOutputSize(inputLen)];
		try {
			this.engineUpdate(input, inputOffset, inputLen, output, 0);
		} catch (ShortBufferException sbe) {
			sbe.printStackTrace();
		}

		// RESET
		j = 0;
		i = 0;
		System.arraycopy(iniBox, 0, S, 0, 256);
		return output;
	}

	/**
	 * Encrypts/decrypts the requested number of bytes from the input buffer and
	 * stores the result in the output buffer. With the RC4 algorithm, after an
	 * encrypt/decrypt operation the encryption mechanism returns to your
	 * initial state.
	 * 
	 * @param input
	 *            the input buffer.
	 * @param inputOffset
	 *            the offset in the input buffer where the input starts.
	 * @param inputLen
	 *            the input length.
	 * @param output
	 *            the buffer for the result.
	 * @param outputOffset
	 *            the offset in the output buffer where the result is stored.
	 * @return the number of encrypted bytes.
	 * @throws ShortBufferException
	 *             if the given output buffer is too small to hold the result.
	 * @throws IllegalBlockSizeException
	 *             if the last block must be padded before being encrypted, but
	 *             the total input length is not a multiple of the block size.
	 */
	public int engineDoFinal(byte[] input, int inputOffset, int inputLen,
			byte[] output, int outputOffset) throws ShortBufferException,
			IllegalBlockSizeException, BadPaddingException {
		int len = 0;

		try {
			len = this.engineUpdate(input, inputOffset, inputLen, output, outputOffset);
		} catch (ShortBufferException sbe) {
			sbe.printStackTrace();
		}

		// RESET
		j = 0;
		i = 0;
		System.arraycopy(iniBox, 0, S, 0, 256);

		return len;
	}

	private void init() {
		int i = 0;
		int j = 0;
		int[] K = null;

		destroy(iniBox);
		iniBox = new int[256];

		K = new int[256];

		for (i = 0; i < 256; i++) {
			S[i] = i;
		}

		for (i = 0, j = 0; i < 256; i++, j++) {
			if (j >= key.length) {
				j = 0;
			}
			K[i] = key[j];
		}

		destroy(key);

		for (i = 0, j = 0; i < 256; i++) {
			j = ((j + S[i] + K[i]) & 0xff);
			int aux = S[i];
			S[i] = S[j];
			S[j] = aux;
		}

		System.arraycopy(S, 0, iniBox, 0, 256);

		this.i = 0;
		this.j = 0;

		destroy(K);
	}

	private void destroy(int[] array) {
		if (array != null) {
			byte[] maskA = new byte[array.length];
			byte[] maskB = new byte[array.length];
			byte[] maskC = new byte[array.length];
			byte[] maskD = new byte[array.length];

			random.nextBytes(maskA);
			random.nextBytes(maskB);
			random.nextBytes(maskC);
			random.nextBytes(maskD);

			for (int i = 0; i < array.length; i++) {
				array[i] ^= maskA[i];
				array[i] ^= (maskB[i] << 8);
				array[i] ^= (maskC[i] << 16);
				array[i] ^= (maskD[i] << 24);
			}

			array = null;
		}
	}

	public int engineGetKeySize(Key key) throws InvalidKeyException {
		return 1;
	}
}
