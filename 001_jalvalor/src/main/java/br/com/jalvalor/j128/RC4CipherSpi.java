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

 /** Classes for RC4 stream cipher.
 *
 * Modes and padding are not used by this cipher.
 */

public class RC4CipherSpi extends CipherSpi {

	private SecureRandom random;
	private int i;
	private int j;
	private int[] S = new int[256];
    	private int[] savedState;
    	private int[] keyBytes = null;

	public RC4CipherSpi(){

		random = null;
		br.com.jalvalor.license.License.checkSDKJava();
	}

	/**
	 * This method sets the mode against the parameter given by 'mode'.
 	 * Does nothing for RC4, though it's defined in the methods from CipherSpi
	 * @param  mode desired mode
 	 * @throws NoSuchAlgorithmException never thrown.
 	 * 
         */
	public void engineSetMode(String mode) throws NoSuchAlgorithmException {

		// nothing to do
	}

	/**
	 * This method sets the padding
 	 * Does nothing for RC4, though it's defined in the methods from CipherSpi
	 * @param  padding desired padding
 	 * @throws NoSuchPaddingException never thrown.
 	 * 
         */
	public void engineSetPadding(String padding) throws NoSuchPaddingException {

		// nothing to do
	}
	/**
		 * This method gets the block size in bytes
	 	 * Does nothing as it's a stream cipher, return 1.
		 * 
         */
	public int engineGetBlockSize() {
		
		return 1;
	}

	/**
		 * This method gets the output size in bytes
		 * for a specified length
	 	 * In this case, it returns the same value.
		* @param  inputLen length of input data in bytes 
		 * 
         */
	public int engineGetOutputSize(int inputLen) {

		return inputLen;
	}

	/**
		 * This method returns the IV (initialization vector).
		 * Returns null if none
		 * 
         */
	public byte[] engineGetIV() {
		return null;
	}

	/**
		 * This method returns the parameters used with this cipher.
	 	* Returns null if no parameters were used 
		 * 
         */
	public AlgorithmParameters engineGetParameters() {
		// No parameters were used, so we return null;
		return null;
	}


	/** Initializes this cipher instance with a key and a source of
	 *  random numbers.
 	 * @param opmode (either encrypt or decrypt). Actually not important for RC4
 	 * @param key the key to be used for encryption or decryption.
 	 * @param random the existing SecureRandom Generator.
         */
        public void engineInit(int opmode, Key key, SecureRandom random)
			throws InvalidKeyException{

		byte[] kb;
		br.com.jalvalor.license.License.checkSDKJava();
        if (key == null)
			throw new InvalidKeyException("null key");

		kb = key.getEncoded();
		if (kb.length < 5)
			throw new InvalidKeyException("small key length - less than 40 bits");

 		// Converting the key into the desired format
		keyBytes = new int[kb.length];
		for (int i = 0; i < kb.length; i++)
			keyBytes[i] = kb[i];

		this.random = random;
		setupKey();

	}

 	/**
	* This cipher does not support AlgorithmParameterSpec,
	* so this method always throws InvalidAlgorithmParameterException.
	* 
	*/

	public void engineInit(int opmode, Key key, AlgorithmParameterSpec params,
						SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException{

		throw new InvalidAlgorithmParameterException( "this cipher does not use algorithm parameters");
	}

	public void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException{
		throw new InvalidAlgorithmParameterException( "this cipher does not use algorithm parameters");
	}


	/**
 	 * Encrypts or decrypts the given input.
 	 * @param input the data to be used for encryption or decryption.
	 * @param inputOffset offset of the data that will be used
	 * @param inputLen length of the data that will be used
	* @return a buffer with the result (ciphertext or plaintext).
	*/
	public byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {

        int outLen = this.engineGetOutputSize(inputLen);
		byte[] output = new byte[outLen];

        try
        {
            this.engineUpdate(input,inputOffset,inputLen,output,0);
        }
        catch (ShortBufferException e)
        {
            e.printStackTrace();
        }

        return output;
	}

	public int engineUpdate(byte[] input, int inputOffset, int inputLen,
						byte[] output, int outOffset)
		throws ShortBufferException {
		
		if (inputLen > output.length-outOffset)
			throw new ShortBufferException("The output buffer is smaller than the buffer generated");

		// This implementation always returns input length
		int finalPosition = inputLen + inputOffset;
		while (inputOffset < finalPosition){
			i = (i+1)&0xff;
			j = (j+S[i])&0xff;
			int tmp = S[i];
			S[i] = S[j];
			S[j] = tmp;
			int k = (S[i] + S[j])&0xff;
			output[outOffset++] = (byte)(S[k] ^ input[inputOffset++]);
		}
		return inputLen; 
	}

	/**
	 * This method processes the final part of the input
	 * and then restores the cipher to the state it had
	 * right after the key setup.
	 * @param input the data to be processed.
 	 * @param inputOffset offset of the data that will be used
	 * @param inputLen length of the data that will be used
	 * @return a buffer with the processed input.
	 */
	public byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
			throws IllegalBlockSizeException, BadPaddingException {

		if (input == null || inputOffset < 0 || inputLen < 0) {
			// restore the initial state even when there is no input
			i = j = 0;
			System.arraycopy(savedState, 0, S, 0, 256);
			return null; // assume nothing was done
		}

        byte[] tmpByte = new byte[engineGetOutputSize(inputLen)];

        try
        {
            this.engineUpdate(input,inputOffset,inputLen,tmpByte,0);
        }
        catch (ShortBufferException e)
        {
            e.printStackTrace();
        }

		// bring the cipher back to initial state - we don't need
		// to reinitialize the cipher, we can just restore
		// the key
		i = j = 0;
		System.arraycopy(savedState, 0, S, 0, 256);

        return tmpByte;
	}

	public int engineDoFinal(byte[] input, int inputOffset, int inputLen,
						byte[] output, int outOffset)
	throws IllegalBlockSizeException,
	ShortBufferException, BadPaddingException {

		int size = 0;

		try
		{
			size = engineUpdate(input,inputOffset,inputLen,output,outOffset);
		}
		catch (ShortBufferException e)
		{
			e.printStackTrace();
		}

		// bring the cipher back to initial state - we don't need
		// to reinitialize the cipher, we can just restore
		// the key
		i = j = 0;
		System.arraycopy(savedState, 0, S, 0, 256);

		return size;
	}

	//----------------------------------

	/**
	* Initializes the cipher private values.
	*/
	private void setupKey() {

		int i, j;
		int[] K = null;

		// first clear values
		mixKey(savedState);
		savedState = new int[256];
		K = new int[256];

		for (i = 0; i < 256; i++) {
			S[i] = i;
		}

		j = 0;
		for (i = 0; i < 256; i++) {
			if (j >= keyBytes.length)
				j = 0;
			K[i] = keyBytes[j];
			j++;
		}

		mixKey(keyBytes);

		j = 0;
		for (i = 0; i < 256; i++) {
			j = (j + S[i] + K[i])&0xff;
			int tmp = S[i];
			S[i] = S[j];
			S[j] = tmp;
		}
		System.arraycopy(S, 0, savedState, 0, 256);

		this.i = 0;
		this.j = 0;

		mixKey(K);
	}

	/**
	* Overwrites the given values with random masks.
	*/
	private void mixKey(int[] k) {

		if (k != null) {

			byte[] rand4 = new byte[k.length];
			byte[] rand3 = new byte[k.length];
			byte[] rand2 = new byte[k.length];
			byte[] rand1 = new byte[k.length];
			// generate four random masks
			random.nextBytes(rand1);
			random.nextBytes(rand2);
			random.nextBytes(rand3);
			random.nextBytes(rand4);
			// apply each mask to one byte position of the values
			for (int i = 0; i < k.length; i++) {
				k[i] = (k[i] ^ rand1[i]);
				k[i] = (k[i] ^ rand2[i] << 8);
				k[i] = (k[i] ^ rand3[i] << 16);
				k[i] = (k[i] ^ rand4[i] << 24);
			}

			rand4 = rand3 = rand2 = rand1 = (byte[]) null;
		}
	}

    public int engineGetKeySize(Key key) throws InvalidKeyException {

        return 1;
    }
}
