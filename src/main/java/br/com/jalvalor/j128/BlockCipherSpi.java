package br.com.jalvalor.j128;

import br.com.jalvalor.jca.CryptoFactory;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Superclass for algorithms implementation. All methods of {@link javax.crypto.Cipher}
 * are implemented, by chaining block encodings and using the abstract methods
 * {@link #encryptBlock} and {@link #decryptBlock}.
 * </p>
 * <p>Modes of operation (ECB, CBC, OFB, CFB) are supported but the padding mainly used is PKCS#5,
 * and "RAW" (no padding) padding is also supported.
 * </p>
 *<p> Classes implementing specific algorithms, like Blowfish, RC5, and AES, must extend this class
 * and provide the necessary primitives.
 *
 */
public abstract class BlockCipherSpi extends javax.crypto.CipherSpi {
	/** used for log4j logger */
	private static final org.apache.log4j.Category cat = org.apache.log4j.Category.getInstance(BlockCipherSpi.class.getName());

	/** ECB mode identifier */
	protected final int ECB_MODE = 1;
	/** CBC  mode identifier */
	protected final int CBC_MODE = 2;
	/** CFB mode identifier */
	protected final int CFB_MODE = 3;
	/** OFB mode identifier */
	protected final int OFB_MODE = 4;
	/** operation mode identifier. It is CBC by default. */ 
	protected int mode = CBC_MODE; // default
	/** cipher algorithm parameters */
	public java.security.AlgorithmParameters algParams;
	/** buffer with current ciphertext or plaintext */
	private byte buffer[];
	/** offset in buffer to place new data */
	private int bufferOffset;
	/**
	 * ciphertext for encryption/decryption when in CBC, CFB, or OFB modes, and initialized
	 * with IV
	 */
	private byte[] feedbackBlock;
	/** initial vector in CBC, CFB, OFB modes */
	private byte IV[];
	/** "true" when engineInit is called with an IV from the caller's parameters */
	private boolean ivGiven;
	/** symmetric key */
	private byte key[];
	/** operation mode (ENCRYPT/DECRYPT) */
	private int opmode;
	/** "true" for padded ciphers (standard) */
	private boolean hasPadding = true;
	/** "true" while the final block of a decryption is being processed */
	private boolean lastBlock;
	/** block size, in bytes (8 for Blowfish, RC5; 16 for AES, Serpent; etc) */
	public int blockSize;
	/** default key length in bytes */
	public int keySize;

	// --- Constructor ---
	/**
	 * Instantiates the cipher and checks the SDK license.
	 */
	public BlockCipherSpi() {
		if (cat.isDebugEnabled()) cat.debug(getClass().getName() + ": instantiated");
		br.com.jalvalor.license.License.checkSDKJava();
	}// ()

	// --- Engine* methods that set/get general engine parameters ---

	/**
	 * Sets the block cipher mode used.
	 */
	public void engineSetMode(String mode) throws NoSuchAlgorithmException {
                if (cat.isDebugEnabled()) cat.debug("engineSetMode(\"" + mode + "\")");
                
		if (mode != null) {
			if (mode.equals("ECB")) {
				this.mode = ECB_MODE;
			} else if (mode.equals("CBC")) {
				this.mode = CBC_MODE;
			} else if (mode.equals("CFB")) {
				this.mode = CFB_MODE;
			} else if (mode.equals("OFB")) {
				this.mode = OFB_MODE;
			} else throw new NoSuchAlgorithmException("Block cipher mode not supported.");
		}//if
	}

	/**
	 * Sets the current padding scheme. PKCS#5 or RAW/NoPadding are valid.
	 */
	public void engineSetPadding(String padding) throws NoSuchPaddingException {
                if (cat.isDebugEnabled()) cat.debug("engineSetPadding(\"" + padding + "\")");

		if (padding != null) {
			if (padding.equalsIgnoreCase("RAW") || padding.equalsIgnoreCase("NoPadding")) {
				hasPadding = false;
			} else if (padding.equals("PKCS#5") || padding.equals("PKCS5Padding")) {
				// accepted; padding is enabled by default
			} else throw new NoSuchPaddingException("padding mechanism not supported :\"" + padding + "\"");
		}//if
	}

	/**
	 * Returns the Block Size (in bytes) of the algorithm that operates on full blocks only.
	 * @return the block size in bytes (8, or 16 bytes typically).
	 */
	public int engineGetBlockSize() {
                if (cat.isDebugEnabled()) cat.debug("engineGetBlockSize() -> " + blockSize);
		return blockSize;
	}// ()

	//---
	
	/**
	 * Returns the output size for an input of inputLen.
	 * This method is used to know how much memory we need. Since we are using
	 * block ciphers, the result is a multiple of the block size; when encrypting
	 * with padding one more block is added.
	 */
	public int engineGetOutputSize(int inputLen) {
		int total = (bufferOffset + inputLen);
		int len= total % blockSize;
		
		// round down to full blocks
		int res= total - len;
        if (opmode == Cipher.ENCRYPT_MODE && hasPadding) res+= (blockSize);

		if (cat.isDebugEnabled()) {
			cat.debug("engineGetOutputSize(" + inputLen + ")=" + res + " ("
					+ (opmode == Cipher.DECRYPT_MODE? "DECRYPT": "ENCRYPT") + ", bufferOffset:" + bufferOffset
					+ ", blockSize:" + blockSize + ")");
		}
		return res;
	}

	/**
	 * Returns the initialization vector, or null if none is set.
	 */
	public byte[] engineGetIV() {
                if (cat.isDebugEnabled()) cat.debug("engineGetIV() = " + (IV == null? "(null)" : "[" + br.com.jalvalor.misc.Tools.toHexLine(IV) + "]"));
		return IV;
	}// engineGetIV

	/**
	 * Returns the algorithm parameters of this cipher.
	 *
	 * @return AlgorithmParameters algorithm parameters
	 */
	public java.security.AlgorithmParameters engineGetParameters() {
                if (cat.isDebugEnabled()) cat.debug("engineGetParameters():" + algParams);
		return algParams;
	}// engineGetParameters()

	/**
	 * Returns AlgorithmParameter object to be used in serialization.
	 * @return AlgorithmParameters algParams
	 */
	protected abstract AlgorithmParameters getAlgParams();
	
	// --- Engine* methods that deal with keys ---

	/**
	 * Call engineInit, from where we go to init.
	 */
	public void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
                if (cat.isDebugEnabled()) cat.debug("engineInit(" + opmode + ",key(" + key.getAlgorithm() + "),random=" + random + ")");
                br.com.jalvalor.license.License.checkSDKJava();
		boolean ivFromParams = ivGiven;
		ivGiven = false;
		if (opmode == Cipher.WRAP_MODE) opmode = Cipher.ENCRYPT_MODE; 
		else if (opmode == Cipher.UNWRAP_MODE) opmode = Cipher.DECRYPT_MODE;

		// Preliminary checks
		if (key == null) throw new InvalidKeyException("null key");
		verifyKey(key);
		this.key = (byte[]) key.getEncoded().clone();

		// Mode
		if (!(opmode == Cipher.ENCRYPT_MODE || opmode == Cipher.DECRYPT_MODE)) throw new IllegalArgumentException(
				"incorrect operation mode");
		this.opmode = opmode;

		// IV, buffer, feedbackBlock
		if (!ivFromParams && opmode == Cipher.ENCRYPT_MODE && mode != ECB_MODE) {
			IV = new byte[blockSize]; // a new random IV for each encryption without parameters
			(random != null ? random : new SecureRandom()).nextBytes(IV);
		} else if (IV == null) {
			IV = new byte[blockSize]; // default IV, filled with 0xFF
			for (int i = 0; i < blockSize; i++)
				IV[i] = (byte) 0xFF;
		}
		if (buffer == null) {
			buffer = new byte[blockSize];
		}
		bufferOffset = 0;
				
		if (mode != ECB_MODE) {
			// for ECB we have NO feedback block ;-)
			feedbackBlock = new byte[blockSize];
			System.arraycopy(IV, 0, feedbackBlock, 0, blockSize);
		}
		
		algParams = null;
		lastBlock = false;

		init(); // initializes the algorithm
		if (algParams == null) algParams = getAlgParams();
	}// engineInit

	/**
	 * Check key length
	 */
	public void verifyKey(Key key) throws InvalidKeyException {
		int len = key.getEncoded().length;
		if (len != keySize && len != 16 && len != 24 && len != 32) throw new InvalidKeyException("incorrect key length " + len
				+ " (should be " + keySize + ")");
	}


	/**
	 * Initialize current algorithm. From here we verify the algorithm parameters,
	 * which are the IV only.
	 *
	 * @exception InvalidAlgorithmParameterException
	 * if the given algorithm parameters are inappropriate for this cipher.
	 *
	 * @exception InvalidKeyException if can not initialize cipher (parameterized)
	 */
	public void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
                if (cat.isDebugEnabled()) cat.debug("engineInit(" + opmode + ",key(" + key.getAlgorithm() + "),params:" + params + ",random=" + random + ")");
                br.com.jalvalor.license.License.checkSDKJava();

		// ECB mode takes no IV
		if (mode == ECB_MODE && params instanceof IvParameterSpec) {
			throw new InvalidAlgorithmParameterException("ECB mode not supports algorithm parameters");
		}

		IV = extractIV(params);
		ivGiven = true;
		engineInit(opmode, key, random);
	}// engineInit(.,Key,AlgParSpec,SecureRandom)

	/**
	 * Extract IV from algorithm parameters.
	 *
	 * @param params AlgorithmParameterSpec just passed to "engineInit"
	 * @return byte[] the IV (or corresponding algorithm parameters) in its byte[] form
	 * @exception InvalidAlgorithmParameterException if params is not appropriate
	 */
	public byte[] extractIV(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
		if (!(params instanceof IvParameterSpec)) {
			throw new InvalidAlgorithmParameterException("algorithm parameters class (" + params.getClass().getName()
					+ " not supported. must be IvParameterSpec");
		}
		byte[] iv = (((IvParameterSpec) params).getIV());
		if (mode != ECB_MODE) {
			// IV must be present with at least one block for all modes but ECB
			if (iv == null || iv.length < blockSize) throw new InvalidAlgorithmParameterException("Invalid IV size");
		}
		return iv;
	}// extractIV


	/**
	 * Initialize from AlgorithmParameters, calling the AlgorithmParameterSpec variant.
	 */
	public void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
                br.com.jalvalor.license.License.checkSDKJava();
		if (cat.isDebugEnabled()) cat.debug("engineInit(" + opmode + ",key(" + key.getAlgorithm() + "),params:" + params + ",random=" + random + ")");
		try {
			AlgorithmParameterSpec spec = convertParamsToSpec(params);
			engineInit(opmode, key, spec, random);
		} catch (Exception e) {
			throw new InvalidAlgorithmParameterException(e.getMessage());
		}
	}

	/**
	 * Convert AlgorithmParameters to AlgorithmParameterSpec.
	 * Extracts the IV specification.
	 */
	protected AlgorithmParameterSpec convertParamsToSpec(AlgorithmParameters params) throws InvalidParameterSpecException {
		return params.getParameterSpec(IvParameterSpec.class);
	}

	/**
	 * Just for log...
	 */
	private String getStatusDescription() {
		StringBuffer sb = new StringBuffer();
		sb.append("\n\t[");
		sb.append("opmode:" + (opmode == Cipher.ENCRYPT_MODE? "ENCRYPT" : "DECRYPT"));
		sb.append(",bufferOffset:" + bufferOffset);
		sb.append(",lastBlock:" + lastBlock);
		sb.append(",blockSize:" + blockSize);
		return sb.toString();
				
	}
	
	// --- Engine* methods that do de work, now! ---

	/**
	 * Encrypts, or decrypts, blocks of data. Only full blocks are considered
	 * here. The incomming data is encrypted/decripted, and then stored
	 * in a buffer; that is CBC/CFB/OFB frontends are applied from here.
	 * For the Decrypt mode with padding, the last full block is held on the "buffer",
	 * since it might contain padding and is processed only at "engineDoFinal"
	 * phase.<br>
	 * 
	 * Remaining data that does not fill a block is kept on the buffer.
	 *
	 * @param input plaintext or ciphertext
	 * @return ciphertext (or plaintext) result.
	 */
	public byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
		if (cat.isDebugEnabled()) cat.debug("start: engineUpdate(input.length=" + input.length + ",inputOffset:" + inputOffset + ",inputLen:" + inputLen + ")" + getStatusDescription());

		// total number of full blocks
		int totalInputLen = (inputLen + bufferOffset);
		int numBlocks= totalInputLen / blockSize;
		
		// hold the last block if decrypting with padding
		if ((opmode == Cipher.DECRYPT_MODE)
		&& numBlocks > 0
		&& (totalInputLen % blockSize) == 0
		&& hasPadding) numBlocks--;
		
		// final answer
		int outputLen = numBlocks * blockSize;
		byte[] output = new byte[outputLen];
		
		try {
			engineUpdate(input, inputOffset, inputLen, output, 0);
		} catch (ShortBufferException sbe) {
			throw new RuntimeException(sbe.getMessage());
		}

		if (cat.isDebugEnabled()) cat.debug("engineUpdate(byte[],int,int) res.length:" + output.length + getStatusDescription());
		return output;
	}// ()

	/**
	 * Encrypts, or decrypts, blocks of data. See {@link javax.crypto.Cipher#update(byte[],int,int,byte[],int)}.
	 * 
	 * @param input plaintext or ciphertext
	 * @param output the result (encrypted text or plaintext)
	 * @return the output size of encrypted text or plaintext
	 * @exception ShortBufferException
	 */
	public int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws javax.crypto.ShortBufferException {
		if (cat.isDebugEnabled()) cat.debug("start: engineUpdate(input.length=" + (input == null? 0 : input.length) + ",inputOffset:" + inputOffset + ",inputLen:" + inputLen
				+ ",output.length:" + output.length + ",outputOffset:" + outputOffset + ")" + getStatusDescription());

		// Output is always full multiple blocks, except for decryption,
		// that holds last registry (if it has any data - padding)
		int outputLen = (bufferOffset + inputLen);
		if (!lastBlock && opmode == Cipher.DECRYPT_MODE
        && ((outputLen % blockSize) == 0)
        && (outputLen > 0)
        && hasPadding) outputLen -= blockSize;
		outputLen -= outputLen % blockSize;
		
		// check output capacity
		if (outputOffset + outputLen > output.length) throw new javax.crypto.ShortBufferException("the output buffer is too short");
		
		// Compose full input blob, with previous buffer contents
		int inputTextLen = bufferOffset + inputLen;
		byte[] inputText = new byte[inputTextLen];
		
		// [0..x]
		System.arraycopy(buffer, 0, inputText, 0, bufferOffset);
		if (inputLen != 0) {
			// [x..n]
			System.arraycopy(input, inputOffset, inputText, bufferOffset, inputLen);
		}
		
		// get only full multiple blocks
		int numBlocks= (int) inputText.length / blockSize;
		
		// hold the last full block when decrypting with padding
		if (!lastBlock && opmode == Cipher.DECRYPT_MODE
        && ((inputText.length % blockSize) == 0)
        && numBlocks > 0
        && hasPadding) numBlocks--;
		
		// as said, this will be always a multiple
		int bytesProcessed= numBlocks * blockSize;
		bufferOffset = inputText.length - bytesProcessed; 
		
		// save remaining data on buffer
		System.arraycopy(inputText, bytesProcessed, buffer, 0, bufferOffset);
		byte[] otpText = new byte[bytesProcessed];
        int otpOffset = 0; // offset in otpText of the next processed block
        
        byte[] block = new byte[blockSize];
        for (int i=0; i<numBlocks; ++i) {
        	// cut block
        	System.arraycopy(inputText, (i * blockSize), block, 0, blockSize);

        	if (opmode == Cipher.ENCRYPT_MODE) {
	        	if (mode == ECB_MODE) {
	        		System.arraycopy(encryptBlock(block), 0, otpText, otpOffset, blockSize);
	        	} else if (mode == CBC_MODE) {
					// XOR with feedback
					for (int j=0; j<blockSize; ++j) {
						block[j] ^= feedbackBlock[j];
					}
	
					feedbackBlock= encryptBlock(block);
					System.arraycopy(feedbackBlock, 0, otpText, otpOffset, blockSize);
				} else if (mode == CFB_MODE) {
					feedbackBlock= encryptBlock(feedbackBlock);
					for (int j= 0; j < blockSize; ++j) {
						block[j] ^= feedbackBlock[j];
					}
					
					// ciphertext becomes the next feedback
					System.arraycopy(block, 0, feedbackBlock, 0, blockSize);
					System.arraycopy(block, 0, otpText, otpOffset, blockSize);

				} else if (mode==OFB_MODE) {
					feedbackBlock= encryptBlock(feedbackBlock);
					for (int j=0; j<blockSize; ++j)
						block[j] ^= feedbackBlock[j];
					
					System.arraycopy(block, 0, otpText, otpOffset, blockSize);
				}
        	} else { // DECRYPT
        		if (mode == ECB_MODE) {
        	        System.arraycopy(decryptBlock(block), 0, otpText, otpOffset, blockSize);
        		} else if (mode == CBC_MODE) {
        	        byte[] plainText = decryptBlock(block);
        	        // XOR
        	        for (int j=0; j<blockSize; ++j) {
        		        plainText[j] ^= feedbackBlock[j];
        	        }//for j
        	        // Updates feedback
        	        System.arraycopy(block, 0, feedbackBlock, 0, blockSize);
        	        System.arraycopy(plainText, 0, otpText, otpOffset, blockSize);
	            } else if (mode == CFB_MODE) {
					byte[] plainText= encryptBlock(feedbackBlock);

					// ciphertext becomes the next feedback
					System.arraycopy(block, 0, feedbackBlock, 0, blockSize);
					for (int j= 0; j < blockSize; ++j) {
						plainText[j] ^= block[j];
					}
					System.arraycopy(plainText, 0, otpText, otpOffset, blockSize);

				} else if (mode == OFB_MODE) {
		            byte[] plainText = encryptBlock(feedbackBlock);
		            System.arraycopy(plainText, 0, feedbackBlock, 0, blockSize);
		            for (int j = 0; j < blockSize; ++j) {
		                plainText[j] ^= block[j];
		            }// for(j)
		            
		            System.arraycopy(plainText, 0, otpText, otpOffset, blockSize);
		        }
        	}
        	otpOffset += blockSize;
        }
        System.arraycopy(otpText, 0, output, outputOffset, bytesProcessed);
        
		if (cat.isDebugEnabled()) cat.debug("end: engineUpdate(byte[],int,int,byte[],int)=" + bytesProcessed + getStatusDescription());
		return bytesProcessed;

	}// ()

	/**
	 * Encrypt/decrypt multiple size blocks. Implements {@link javax.crypto.Cipher#doFinal(byte[],int,int)}.
	 * 
	 * @param  input      The input buffer with data to be encrypted/decrypted, or null
	 * @return bytes of encrypted/decrypted data.
	 */
	public byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
	throws IllegalBlockSizeException, BadPaddingException {
		if (cat.isDebugEnabled()) cat.debug("start: engineDoFinal(input.length=" + (input == null? 0 : input.length) + ",inputOffset:" + inputOffset
				+ ",inputLen:" + inputLen + ")" + getStatusDescription());

		byte[] output = null;
		if (input == null) {
			// only the buffered data remains
			output = new byte[blockSize];
		} else {
			output = new byte[engineGetOutputSize(input.length)];
		}

		int len = 0;
		try {
			len = engineDoFinal(input, inputOffset, inputLen, output, 0);
		} catch (javax.crypto.ShortBufferException sbe) {
			throw new BadPaddingException("ShortBuffer error:" + sbe.getMessage());
		}

		if (len == 0) {
			output = new byte[0];
		} else if (len < output.length) {
			byte[] otp = new byte[len];
			System.arraycopy(output, 0, otp, 0, len);
			output = otp;
		}
		
		if (cat.isDebugEnabled()) cat.debug("engineDoFinal(byte[],int,int) res.length:" + output.length + getStatusDescription());
		
		return output;
	}//engineDoFinal.

	/**
	 * Last step for block cipher transformation.
	 *
	 * @param input the buffer with input data to be encrypted or decrypted
	 * @param inputOffset the offset of input in inputBuffer
	 * @param inputLen the input len
	 * @param output the buffer for the result
	 * @param outputOffset the offset in output where the result is stored
	 *
	 * @return the number of bytes stored in output
	 *
	 * @exception IllegalBlockSizeException
	 * if, when decrypting, the total input length is not a multiple of the block size
	 * @exception BadPaddingException
	 * if padding is wrong.
	 *
	 * @exception ShortBufferException if output array is too short
	 */
	public int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
	throws javax.crypto.ShortBufferException, IllegalBlockSizeException, BadPaddingException {
		if (cat.isDebugEnabled()) cat.debug("start: engineDoFinal(input.length=" + (input == null? 0 : input.length) + ",inputOffset:" + inputOffset
				+ ",inputLen:" + inputLen + ",output.length:" + output.length + ",outputOffset:" + outputOffset	+ ")" + getStatusDescription());

		int bytesProcessed = 0;

		// check output capacity
		int osize= engineGetOutputSize(inputLen);
		if (outputOffset + osize > output.length) throw new javax.crypto.ShortBufferException(
				"the output buffer is too short: inputLen=" + inputLen + ", outputOffset=" 
				+ outputOffset + " output size:" + osize + ", output.length:" + output.length);
		
		if (opmode == Cipher.ENCRYPT_MODE) {
			// ENCRYPT
			if (input != null) {
				bytesProcessed = engineUpdate(input, inputOffset, inputLen, output, outputOffset);
			}
			
			// Apply padding to remaining data
			DoPadding();
			
			// Encrypt remaining block
			bytesProcessed += engineUpdate(null, 0, 0, output, (outputOffset + bytesProcessed));
			resetState();
		} else {
			// DECRYPT Test if last block has the correct size
			if (((inputLen + bufferOffset) % blockSize) != 0) {
				// let's not finish
				throw new IllegalBlockSizeException("message is not multiple of block size.");
			}
			// Splits last block to be decrypted: buffers (full blocks * block size), and the last block, same size
			byte[] lastBlock= new byte[blockSize];
			this.lastBlock= true; // otherwise the last block would be held back again
			if ((inputLen - blockSize) >= 0) {
				// input holds at least one full block
				bytesProcessed = engineUpdate(input, inputOffset, inputLen - blockSize, output, outputOffset);
				outputOffset += bytesProcessed;
				bytesProcessed += engineUpdate(input, inputOffset + inputLen - blockSize, blockSize, lastBlock, 0);
			} else {
				bytesProcessed = engineUpdate(input, inputOffset, inputLen, lastBlock, 0);
			}
			
			resetState();
			// Format output array, last step removes padding
			if (bytesProcessed == 0) return 0;
			byte[] unpaddedBlock = UndoPadding(lastBlock);
			if (unpaddedBlock == null) {
				// padding was all removed...
				bytesProcessed -= blockSize;
			} else {
				bytesProcessed -= (blockSize - unpaddedBlock.length);
				System.arraycopy(unpaddedBlock, 0, output, outputOffset, unpaddedBlock.length);
			}
		}//if
		
		if (cat.isDebugEnabled())
			cat.debug("end: engineDoFinal(byte[],int,int,byte[],int)=" + bytesProcessed
					+ getStatusDescription());
		return bytesProcessed;

	}//engineDoFinal.

	// --- Engine* methods that wrap and unwrap keys ---

	/**
	 * Encrypts (wraps) a key.
	 */
	public byte[] engineWrap(Key key) throws IllegalBlockSizeException, InvalidKeyException {
		byte[] encodedKey = key.getEncoded();

		try {
			return engineDoFinal(encodedKey, 0, encodedKey.length);
		} catch (BadPaddingException e) {
			throw new InvalidKeyException("Unexpected error:" + e);
		}
	}// ()

	/**
	 * Decrypts (unwraps) a previously wrapped key.
	 */
	public Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm, int wrappedKeyType)
			throws InvalidKeyException, NoSuchAlgorithmException {
		byte[] decKey;
		
		try {
			// in any case, you first decrypt the key using the symmetric cryptographic algorithm
			 decKey = engineDoFinal(wrappedKey, 0, wrappedKey.length);
		} catch (BadPaddingException e) {
			throw new InvalidKeyException("Error decrypting key:" + e);
		} catch (IllegalBlockSizeException e) {
			throw new InvalidKeyException("Error decrypting key:" + e);
		}

		try {
			if (wrappedKeyType == Cipher.PUBLIC_KEY) {
				// if you want rebuild public keys
				KeyFactory kf = CryptoFactory.getFactory().createKeyFactory(wrappedKeyAlgorithm, "J128");
			
				return (Key) kf.generatePublic(new X509EncodedKeySpec(decKey));
				
			} else if (wrappedKeyType == Cipher.PRIVATE_KEY) {
				//if you want rebuild private keys
				KeyFactory kf = CryptoFactory.getFactory().createKeyFactory(wrappedKeyAlgorithm, "J128");
			
				return (Key) kf.generatePrivate(new PKCS8EncodedKeySpec(decKey));
				
			} else if (wrappedKeyType == Cipher.SECRET_KEY) {
				try {
					// try rebuilding J128 symmetric keys
					SecretKeyFactory kf = CryptoFactory.getFactory().createSecretKeyFactory(wrappedKeyAlgorithm, "J128");
			
					return (Key) kf.generateSecret(new SecretKeySpec(decKey, wrappedKeyAlgorithm));
				} catch (NoSuchAlgorithmException e) {
					//then rebuild generic symmetric keys
					return new SecretKeySpec(decKey, wrappedKeyAlgorithm);
				}
			} else {
				throw new InvalidKeyException("Invalid key type :" + wrappedKeyType);
			}
		} catch (java.security.NoSuchProviderException nspe) {
			throw new InvalidKeyException("Error creating key factory:" + nspe);
		} catch (java.security.spec.InvalidKeySpecException ikse) {			
			throw new InvalidKeyException("Error creating key :" + ikse);
		}
	}// engineUnwrap

	// --- Utility routines ---

	/**
	 * Do block padding to data shorter than the blockSize, using PKCS#5.
	 */
	private void DoPadding() {
		cat.debug("DoPadding()");
		if (!hasPadding) {
			// "Raw" mode
			if (bufferOffset != 0) {
				// a partial block cannot be encrypted without padding
				throw new IllegalStateException("Internal buffer has data to be processed. Padding in nedded");
			}
			return;
		}
	
		byte tamPadding = (byte) (blockSize - bufferOffset);
		// fill the remaining buffer
		for (int i = bufferOffset; i < blockSize; ++i) {
			buffer[i] = tamPadding;
		}
		bufferOffset = blockSize;
	}//DoPadding

	/**
	 * Restores the state of the last engineInit (buffer and feedback block) after engineDoFinal.
	 */
	private void resetState() {
		bufferOffset = 0;
		lastBlock = false;
		if (mode != ECB_MODE) System.arraycopy(IV, 0, feedbackBlock, 0, blockSize);
	}

	/**
	 * Verify and remove PKCS#5 padding.
	 *
	 * @param 	input 			the last decrypted block
	 * @return 	byte[] the unpadded part of input, or null if the whole block is padding.
	 * @exception 	BadPaddingException if last bytes of block are wrong.
	 */
	private byte[] UndoPadding(byte[] input) throws BadPaddingException {
		if (!hasPadding) {
			// We deal with raw data...
			return (byte[]) input.clone();
		}
		byte tamPadding = input[input.length - 1];
		if ((tamPadding <= 0) || (tamPadding > blockSize) || (input.length != blockSize)) {
			throw new BadPaddingException("not a PKCS#5 padding");
		}
		for (int i = blockSize - tamPadding; i < blockSize; i++) {
			if (input[i] != tamPadding) throw new BadPaddingException("not a PKCS#5 padding");
		}
		if (tamPadding == blockSize) {
			// the whole block is padding
			cat.debug("UndoPadding(" + input.length + "): null");
			return null;
		}
		// Remove padding
		byte[] msgBlock = new byte[blockSize - tamPadding];
		System.arraycopy(input, 0, msgBlock, 0, msgBlock.length);
		cat.debug("UndoPadding(" + input.length + ")=" + msgBlock.length);
		return msgBlock;
	}// padding

	// --- Interface with particular algorithm ---

	/**
	 * Returns the secret key of current settings.
	 * @return  byte[] the key (set at initializing phase), or null (not initialized).
	 */
	public byte[] getKey() {
		return key;
	}//getKey()

	/**
	 * Returns the current operation mode. ENCRYPT or DECRYPT
	 * @return int
	 */
	public int getOpmode() {
		return opmode;
	}// getOpMode

	/**
	 * Initialize current algorithm.
	 * This method is called at engineInit() time, to prepare
	 * the block cipher algorithm.
	 */
	public abstract void init();

	/**
	 * Encrypts a single block.
	 *
	 * @param block bytes to be encoded
	 * @return block the block of encoded bytes
	 */
	public abstract byte[] encryptBlock(byte[] block);

	/**
	 * Decrypts a single block.
	 *
	 * @param block bytes to be decoded
	 * @return block the block of decoded bytes
	 */
	public abstract byte[] decryptBlock(byte[] block);

	@Override
	public int engineGetKeySize(Key key) throws InvalidKeyException {
		return 1;
	}
}// class
