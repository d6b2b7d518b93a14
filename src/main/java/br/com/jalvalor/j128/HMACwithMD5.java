package br.com.jalvalor.j128;

import br.com.jalvalor.jca.CryptoFactory;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.MacSpi;

/**
 * <p>
 * This class provides the HMAC algorithm based on the MD5 message digest.
 * <p>
 * 
 */
public class HMACwithMD5 extends MacSpi {

	/**
	 * Message digest algorithm.
	 */
	private MessageDigest md;

	/**
	 * Length of input block of the underlying message digest algorithm, in
	 * bytes.
	 */
	private int B = 64;

	/**
	 * Length of message digest out from the underlying message digest
	 * algorithm, in bytes.
	 */
	private int L = 16;

	/**
	 * Inner padding value for the HMAC.
	 */
	private byte ipad = (byte) 0x36;

	/**
	 * Outter padding value for the HMAC.
	 */
	private byte opad = (byte) 0x5c;

	/**
	 * Scratch array for the XOR of the key with Inner padding.
	 */
	private byte[] KXORIpad;

	/**
	 * Scratch array for the XOR of the key with Outter padding.
	 */
	private byte[] KXOROpad;

	/**
	 * Scratch array for the key provided to the cipher.
	 */
	private byte[] keyBytes;

	/**
	 * The symmetric key.
	 */
	private Key key;

	/**
	 * Constructs a new Mac spi.
	 */
	public HMACwithMD5() throws NoSuchAlgorithmException {
		br.com.jalvalor.license.License.checkSDKJava();
		md = CryptoFactory.getFactory().createMessageDigest("MD5");
	}

	/**
	 * Finishes the computation of the HMAC and resets the Mac for the further
	 * calculation of new HMACs.
	 * 
	 * @return the final HMAC;
	 */
	public byte[] engineDoFinal() {
		byte[] result = null;
		byte[] array;
		try {
			array = md.digest();
			md.reset();
			md.update(KXOROpad);
			result = md.digest(array);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	public void engineDoFinal(byte[] output, int outOffset) {
		byte[] array;
		try {
			array = md.digest();
			md.reset();
			md.update(KXOROpad);
			md.update(array);
			array = md.digest();
			System.arraycopy(array, 0, output, outOffset, L);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the length of the MAC(Message Authentication Code) in bytes.
	 * HMACMD5 returns <i>16</i> bytes.
	 * 
	 * @return the MAC length in bytes.
	 */
	public int engineGetMacLength() {
		return L;
	}

	/**
	 * Initializes the HMAC.
	 * 
	 * @param key
	 *            the key
	 * @param params
	 *            the parameters
	 */
	public void engineInit(Key key, AlgorithmParameterSpec params)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		this.key = key;
		initHmac();
	}

	private void initHmac() {
		KXORIpad = new byte[B]; // fill w/zeroes.
		KXOROpad = new byte[B]; // fill w/zeroes.
		keyBytes = key.getEncoded();
		byte[] hashInput;

		if (keyBytes.length > B) {
			/*
			 * -- The key length is greater than the prescribed block byte
			 * length. So the underlying message digest is used to obtain an
			 * hash of the provided key, as prescribed by [HMAC].
			 */
			md.reset();
			keyBytes = md.digest(keyBytes);
		}
		hashInput = new byte[B]; // fill w/zeroes
		System.arraycopy(keyBytes, 0, hashInput, 0, keyBytes.length);
		keyBytes = hashInput;

		/* ===================================================================
		 * | TASK: Compute the KXORIpad and KXOROpad by XORing the keyBytes  |
		 *	  with the respective pads.			          |
		 *	  i.e: KXORIpad[j] = (byte)(ipad[j] ^ keyBytes[j]);       |
		 *	       KXOROpad[j] = (byte)(opad[j] ^ keyBytes[j]);       |
		 * ===================================================================
		 */
		System.arraycopy(keyBytes, 0, KXORIpad, 0, keyBytes.length);
		System.arraycopy(keyBytes, 0, KXOROpad, 0, keyBytes.length);
		for (int i = 0; i < B; i++) {
			KXORIpad[i] ^= ipad;
			KXOROpad[i] ^= opad;
		}

		/*
		 * ================================================================
		 * | TASK: Computer the Hash( KXORIpad ) by updating the          |
		 * |       underlying message digest w/ the KXORIpad buffer       |
		 * ================================================================
		 */
		md.reset();
		md.update(KXORIpad);
	}

	/**
	 * Reset the HMAC.
	 */
	public void engineReset() {
		md.reset();
		initHmac();
	}

	/**
	 * Updates the HMAC with the given input byte.
	 * 
	 * @param input
	 *            the byte to update the HMAC with.
	 */
	public void engineUpdate(byte input) {
		md.update(input);
	}

	/**
	 * Updates the HMAC with the given input bytes. The number of bytes is given
	 * by the length argument.
	 * 
	 * @param input
	 *            the byte array to update the HMAC with.
	 * @param offset
	 *            the position to begin reading from.
	 * @param length
	 *            the number of bytes to read from the array.
	 */
	public void engineUpdate(byte[] input, int offset, int len) {
		md.update(input, offset, len);
	}
}
