/*
 * Implements the JCE cipher-engine plumbing for a block cipher; subclasses only supply the
 * single-block encryptBlock and decryptBlock transforms plus init and getAlgParams. Callers pick a
 * mode (ECB, CBC, CFB, OFB) and padding (PKCS#5 or none) before engineInit, which checks the key,
 * fixes the IV and resets the chaining state. engineUpdate joins the bytes buffered from earlier
 * calls with the new input, runs each whole block through the chosen mode and keeps the remainder
 * in buffer. engineDoFinal flushes that buffer, adding PKCS#5 padding on encryption or checking
 * and stripping it on decryption. It then restores the feedback register to the IV so the same
 * object can process another message.
 */
package br.com.jalvalor.j128;

import br.com.jalvalor.jca.CryptoFactory;
import br.com.jalvalor.license.License;
import br.com.jalvalor.misc.Tools;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Category;

/**
 * Subclasses must set blockSize and keySize, and implement init, encryptBlock, decryptBlock and
 * getAlgParams; every mode of operation is built here on top of those calls.
 */
public abstract class BlockCipherSpi extends CipherSpi {
    private static final Category logger = Category.getInstance(BlockCipherSpi.class.getName());

    /**
     * Define o modo de operação em ECB.
     */
    protected final int ECB_MODE = 1;
    
    /**
     * Define o modo de operação em CBC.
     */
    protected final int CBC_MODE = 2;

    /**
     * Define o modo de operação em CFB.
     */
    protected final int CFB_MODE = 3;

    /**
     * Define o modo de operação em OFB.
     */
    protected final int OFB_MODE = 4;

    /**
     * Modo de operação do algoritmo de criptografia por bloco (ECB, CBC, CFB, OFB)
     */
    protected int mode = CBC_MODE;

    /**
     * Holds only Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE once engineInit has run, because wrap
     * and unwrap are mapped onto those two values.
     */
    private int opmode;
    /**
     * True means PKCS#5 padding is used; it is cleared only by engineSetPadding with "RAW" or
     * "NoPadding".
     */
    private boolean padding = true;
    /**
     * Set only while engineDoFinal decrypts, so the block-holding rule in engineUpdate lets the
     * final block through into the padding check.
     */
    private boolean lastBlock;
    private byte[] iv;
    /**
     * Set by the AlgorithmParameterSpec overload of engineInit just before it delegates. It tells
     * the three-argument engineInit to keep the supplied IV instead of generating a random one.
     */
    private boolean ivGiven;
    /**
     * Chaining register for CBC, CFB and OFB, one block long and allocated only in non-ECB modes;
     * it starts as a copy of iv.
     */
    private byte[] feedback;
    /**
     * Holds input bytes that do not yet form a whole block between update calls. When decrypting
     * with padding, it can also hold one full block kept back for the padding check.
     */
    private byte[] buffer;
    /**
     * Number of valid bytes at the start of buffer, from 0 up to blockSize.
     */
    private int bufferOffset;
    
    /**
     * Inicializado por engineInit, é uma cópia encodada da chave.
     * 
     * @see #verifyKey
     */
    private byte[] keyEncoded;
    /**
     * Must hold the cipher's block size in bytes before engineInit, since the IV, buffer and
     * feedback arrays and every length calculation use it.
     */
    public int blockSize;
    /**
     * Expected length in bytes of key.getEncoded(), compared by verifyKey.
     */
    public int keySize;
    /**
     * Rebuilt on each engineInit: init() may set it, otherwise getAlgParams() fills it;
     * engineGetParameters returns it as is.
     */
    public AlgorithmParameters algParams;
    

    public BlockCipherSpi() {
        if (logger.isDebugEnabled()) {
            logger.debug(this.getClass().getName()+": instantiated");
        }
        License.checkSDKJava();
    }

    /**
     * Define o modo de operação do algoritmo de criptografia por bloco: ECB, CBC, CFB ou OFB. 
     * 
     * @see #ECB_MODE
     * @see #CBC_MODE
     * @see #CFB_MODE
     * @see #OFB_MODE
     * @see javax.crypto.Cipher#getInstance(java.lang.String)
     */
    /* (non-Javadoc)
     * @see javax.crypto.CipherSpi#engineSetMode(java.lang.String)
     */
    public void engineSetMode(String apMode) throws NoSuchAlgorithmException {
        if (logger.isDebugEnabled()) {
            logger.debug("engineSetMode(\""+apMode+"\")");
        }
        // A null mode leaves the current mode unchanged, so the default stays CBC; the names are
        // matched case-sensitively.
        if (apMode != null) {
            if (apMode.equals("ECB")) {
                mode = ECB_MODE;
            } else if (apMode.equals("CBC")) {
                mode = CBC_MODE;                
            } else if (apMode.equals("CFB")) {
                mode = CFB_MODE;                
            } else if (apMode.equals("OFB")) {
                mode = OFB_MODE;                
            } else {
                throw new NoSuchAlgorithmException("Block cipher mode not supported.");
            }
        }
    }

    /**
     * O padrão PKCS#5 é definido como padrão. Neste caso, o dado criptografado é 
     * maior do que o original, já que são adicionados de 1 a blockSize bytes, cada um
     * contendo o número de bytes complementados.<br>
     * A opção "NoPadding" faz com que o algoritmo funcione sem complemento de blocos - neste caso o tamanho
     * do bloco criptografado será sempre o mesmo do bloco original.
     * 
     * @see javax.crypto.Cipher#getInstance(java.lang.String)
     */
    /* (non-Javadoc)
     * @see javax.crypto.CipherSpi#engineSetPadding(java.lang.String)
     */
    public void engineSetPadding(String apPadding) throws NoSuchPaddingException {
        if (logger.isDebugEnabled()) {
            logger.debug("engineSetPadding(\""+apPadding+"\")");
        }
        // A null padding keeps PKCS#5. "RAW" and "NoPadding" match ignoring case, but the PKCS#5
        // names must match exactly.
        if (apPadding != null) {
            if (apPadding.equalsIgnoreCase("RAW")
                    || apPadding.equalsIgnoreCase("NoPadding")) {
                padding = false;
            } else if (apPadding.equals("PKCS#5")
                    || apPadding.equals("PKCS5Padding")) {
                // PKCS#5 já é o padrão
            } else {
                throw new NoSuchPaddingException("padding mechanism not supported :\""+apPadding+"\"");
            }
        }
    }
    
    /* (non-Javadoc)
     * @see javax.crypto.CipherSpi#engineGetBlockSize()
     */
    public int engineGetBlockSize() {
        if (logger.isDebugEnabled()) {
            logger.debug("engineGetBlockSize() -> "+blockSize);
        }
        return blockSize;
    }

    /* (non-Javadoc)
     * @see javax.crypto.CipherSpi#engineGetOutputSize(int)
     */
    public int engineGetOutputSize(int apInputLen) {
        // Counts only whole blocks of buffered plus new bytes, then adds one block for encryption
        // padding. Example with blockSize 16, bufferOffset 5 and 20 input bytes: 25 becomes 16,
        // then 32 when encrypting with padding.
        int length = bufferOffset+apInputLen;
        length -= (length%blockSize); 
        if (opmode == Cipher.ENCRYPT_MODE && padding) {
        	length += blockSize;
        }
        
        if (logger.isDebugEnabled()) {
            logger.debug("engineGetOutputSize("+apInputLen+")="
                    +length+" ("+((opmode==Cipher.DECRYPT_MODE?"DECRYPT":"ENCRYPT"))+", bufferOffset:"+bufferOffset
                    +", blockSize:"+blockSize+")");
        }
        return length;
    }

    /* (non-Javadoc)
     * @see javax.crypto.CipherSpi#engineGetIV()
     */
    public byte[] engineGetIV() {
        if (logger.isDebugEnabled()) {
            logger.debug("engineGetIV() = "+(iv==null?
                    "(null)":"["+Tools.toHexLine(iv)+"]"));
        }
        return iv;
    }

    /* (non-Javadoc)
     * @see javax.crypto.CipherSpi#engineGetParameters()
     */
    public AlgorithmParameters engineGetParameters() {
        if (logger.isDebugEnabled()) {
            logger.debug("engineGetParameters():"+algParams);
        }
        return algParams;
    }

    /**
     * Retorna um objeto do tipo java.security.AlgorithmParameters contendo os parâmetros
     * do algoritmo. Os parâmetros são alterados conforme a classe anotada necessite.<br>
     * 
     * @return objeto do tipo java.security.AlgorithmParameters contendo os parâmetros
     * do algoritmo.
     */
    protected abstract AlgorithmParameters getAlgParams();

    /* (non-Javadoc)
     * @see javax.crypto.CipherSpi#engineInit(int, java.security.Key, java.security.SecureRandom)
     */
    public void engineInit(int apMode, Key key, SecureRandom random) throws InvalidKeyException {
      try {
        if (logger.isDebugEnabled()) {
            logger.debug("engineInit("+apMode+",key("+key.getAlgorithm()+"),random="+random+")");
        }
        License.checkSDKJava();
        // ivGiven is read and cleared at once, so a later init call without parameters does not
        // keep treating an older IV as supplied.
        boolean ivFromParams = ivGiven;
        ivGiven = false;
        // Wrapping reuses the encrypt path and unwrapping reuses the decrypt path; engineWrap and
        // engineUnwrap rely on this mapping.
        if (apMode == Cipher.WRAP_MODE) {
            apMode = Cipher.ENCRYPT_MODE;
        } else if (apMode == Cipher.UNWRAP_MODE) {
            apMode = Cipher.DECRYPT_MODE;
        }
        
        if (key == null) {
        	throw new InvalidKeyException("null key");
        }
        
        verifyKey(key);        
        // Keeps a private copy of the encoded key bytes, which getKey returns to the subclass,
        // typically for use from init().
        keyEncoded = (byte[])key.getEncoded().clone();

        if ((apMode != Cipher.ENCRYPT_MODE) && (apMode != Cipher.DECRYPT_MODE)) {
            throw new IllegalArgumentException("incorrect operation mode");
        }
        
        opmode = apMode;
            
        // When encrypting in a chaining mode without a caller-supplied IV, a fresh random IV of
        // blockSize bytes is drawn, using a new SecureRandom if none was given. Otherwise the IV
        // from the parameters or from an earlier init is kept.
        if (!ivFromParams && apMode == Cipher.ENCRYPT_MODE && mode != ECB_MODE) {
            iv = new byte[blockSize];
            (random != null ? random : new SecureRandom()).nextBytes(iv);
        } else if (iv == null) {
            iv = new byte[blockSize];
            for (int i = 0 ; i < blockSize; i++) {
                iv[i] = (byte)0xFF;
            }
        }
        // The buffer is allocated once and reused across inits; only bufferOffset is reset.
        if (buffer == null) {
            buffer = new byte[blockSize];
        }
        bufferOffset = 0;
        // The feedback register starts as a copy of iv so that chaining never writes into the IV
        // array itself.
        if (mode != ECB_MODE) {
            feedback = new byte[blockSize];
            System.arraycopy(iv, 0, feedback, 0, blockSize);
        }
        // algParams is cleared before init() so a subclass can set its own; getAlgParams runs only
        // when init() left it null.
        algParams = null;
        lastBlock = false;
        init();
        if (algParams == null) {
            algParams = getAlgParams();
        }        
      } catch (Throwable t) {
          // Any throwable, checked or not, is rethrown unchanged instead of being wrapped.
          throw sneakyThrow(t);
      }
    }

    /**
     * 
     * Verifica se a chave recebida é válida, do tamanho correto.
     * Este método pode ser sobrescrito por classes derivadas.
     *    
     * @param key
     * @throws InvalidKeyException
     */
    public void verifyKey(Key key) throws InvalidKeyException {
        byte[] keyEncoded = key.getEncoded();
        // The length is checked in bytes of the encoded form only; the key's contents are not
        // inspected here.
        if (keyEncoded.length != keySize) {
            throw new InvalidKeyException("incorrect key length "+keyEncoded.length+" (should be "+keySize+")");
        }
	}

    /* (non-Javadoc)
     * @see javax.crypto.CipherSpi#engineInit(int, java.security.Key, java.security.spec.AlgorithmParameterSpec, java.security.SecureRandom)
     */
    public void engineInit(int mode, Key key, AlgorithmParameterSpec params,
            SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
        if (logger.isDebugEnabled()) {
            logger.debug("engineInit("+mode+",key("+key.getAlgorithm()+"),params:"+params+",random="+random+")");
        }
        License.checkSDKJava();
        // An IvParameterSpec is refused in ECB. Any other spec type is refused by extractIV, so
        // this overload accepts only an IvParameterSpec in the chaining modes.
        if (this.mode == ECB_MODE
                && params instanceof IvParameterSpec) {
            throw new InvalidAlgorithmParameterException("ECB mode not supports algorithm parameters");
        }
        
        // The IV is stored and the flag set before delegating, so the three-argument engineInit
        // keeps this IV instead of generating one.
        iv = extractIV(params);
        ivGiven = true;

        engineInit(mode, key, random);
    }

    /**
     * Extrai o IV dos parâmetros.
     * 
     * @param params é a especificação dos parâmetros requeridos pelo algoritmo.
     * @return um vetor de bytes correspondendo ao IV.
     * @throws InvalidAlgorithmParameterException
     */
    public byte[] extractIV(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
	if (!(params instanceof IvParameterSpec)) {
	    throw new InvalidAlgorithmParameterException("algorithm parameters class ("
	            +params.getClass().getName()+" not supported. must be IvParameterSpec");
	}
	byte[] args = ((IvParameterSpec)params).getIV();        
	// A longer IV is accepted, but only its first blockSize bytes are copied into the feedback
	// register.
	if (mode != ECB_MODE
                && (args == null || args.length < blockSize)) {
	    throw new InvalidAlgorithmParameterException("Invalid IV size");
	}      
	return args;
    }
    
    /* (non-Javadoc)
     * @see javax.crypto.CipherSpi#engineInit(int, java.security.Key, java.security.AlgorithmParameters, java.security.SecureRandom)
     */
    public void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        License.checkSDKJava();
    	if (logger.isDebugEnabled()) {
            logger.debug("engineInit("+opmode+",key("+key.getAlgorithm()+"),params:"+params+",random="+random+")");
        }
    	try {
            // Any exception from the conversion or the init, including a key error, surfaces as
            // InvalidAlgorithmParameterException with only the original message.
            engineInit(opmode, key, convertParamsToSpec(params), random);
        } catch (Exception e) {
            throw new InvalidAlgorithmParameterException(e.getMessage());
        }
    }

    /**
     * Extrai os parâmetros a partir de um AlgorithmParameters
     * 
     * @see #engineInit(int, Key, AlgorithmParameters, SecureRandom) 
     * @see #engineInit(int, Key, AlgorithmParameterSpec, SecureRandom)
     */
    protected AlgorithmParameterSpec convertParamsToSpec(AlgorithmParameters params) throws InvalidParameterSpecException {
        // Asks the parameters object for an IvParameterSpec; subclasses may override this to
        // accept a different spec type.
        return params.getParameterSpec(IvParameterSpec.class);
    }

    /**
     * Descreve o estado interno para as mensagens de depuração.
     */
    private String describeState() {
        StringBuffer sb = new StringBuffer();
        sb.append("\n\t[");
        sb.append("opmode:"+(opmode==Cipher.ENCRYPT_MODE?"ENCRYPT":"DECRYPT"));
        sb.append(",bufferOffset:"+bufferOffset);
        sb.append(",lastBlock:"+lastBlock);
        sb.append(",blockSize:"+blockSize);
        return sb.toString();
    }

    /* (non-Javadoc)
     * @see javax.crypto.CipherSpi#engineUpdate(byte[], int, int)
     */
    public byte[] engineUpdate(byte[] in, int off, int len) {
        if (logger.isDebugEnabled()) {
            logger.debug("start: engineUpdate(input.length="+in.length
                    +",inputOffset:"+off+",inputLen:"+len+")"+describeState());
        }
    	// Uses the same block-holding rule as the five-argument update to size the result. Example
    	// when decrypting with padding, blockSize 16, empty buffer and 32 input bytes: 2 blocks
    	// minus the one kept back gives 16 bytes.
    	int inLen = len+bufferOffset;
        int outLen = inLen/blockSize;
        if (opmode == Cipher.DECRYPT_MODE && outLen > 0 && inLen % blockSize == 0 && padding) {
            outLen--;
        }
        
        byte[] res = new byte[outLen*blockSize];
        try {
			engineUpdate(in, off, len, res, 0);
		} catch (ShortBufferException e) {
			// The array is sized to exactly what the inner call writes, so the
			// ShortBufferException is not expected and is rethrown unchecked.
			throw new RuntimeException(e.getMessage());
		}
        if (logger.isDebugEnabled()) {
            logger.debug("engineUpdate(byte[],int,int) res.length:"+res.length
                    +describeState());
        }
        return res;
    }

    /* (non-Javadoc)
     * @see javax.crypto.CipherSpi#engineUpdate(byte[], int, int, byte[], int)
     */
    public int engineUpdate(byte[] in, int off, int len, byte[] out, int outOff) throws ShortBufferException {       
        if (logger.isDebugEnabled()) {
            logger.debug("start: engineUpdate(input.length=" + (in == null ? 0 : in.length)
                    + ",inputOffset:" + off + ",inputLen:" + len + ",output.length:" + out.length + ","
                    + "outputOffset:" + outOff + ")" + describeState());
        }
        int inLen = bufferOffset+len;
        // When decrypting with padding, a block-aligned input keeps its last block back, because
        // it may hold the padding that only engineDoFinal can strip.
        if ((!lastBlock) && (opmode == Cipher.DECRYPT_MODE) && (inLen % blockSize == 0) && (inLen > 0) && padding) {
            inLen -= blockSize;
        }
        // Only whole blocks are written, so the space needed is inLen rounded down to a multiple
        // of blockSize.
        if (outOff+(inLen-(inLen%blockSize)) > out.length) {
		    throw new ShortBufferException("the output buffer is too short");
		}
		
		// Buffered bytes followed by the new input are copied into a fresh array first, so writing
		// to out later cannot disturb the input even when both share an array; a null input is
		// allowed when len is 0.
		byte[] data = new byte[bufferOffset+len];
		System.arraycopy(buffer, 0, data, 0, bufferOffset);
		if (len != 0) {
		    System.arraycopy(in, off, data, bufferOffset, len);
		}
		// Same block-holding rule as above. Example with blockSize 8 and 16 aligned bytes while
		// decrypting with padding: blocks becomes 1 and the second block goes back into buffer.
		int blocks = data.length / blockSize;
		if ((!lastBlock) && (opmode == Cipher.DECRYPT_MODE) && (data.length % blockSize == 0) && (blocks > 0) && padding) {
			blocks--;
		}
		int realLen = blocks*blockSize;
		
		// Everything after the processed blocks, a partial block or the block kept back, becomes
		// the new buffer content.
		bufferOffset = data.length-realLen;
		System.arraycopy(data, realLen, buffer, 0, bufferOffset);
		
		byte[] block;
		byte[] res;
		res = new byte[realLen];
		int resOff = 0;
		block = new byte[blockSize];
		// Each block is copied into one reused array; the feedback register carries state from
		// block to block and across update calls.
		for (int i = 0; i < blocks; i++, resOff+=blockSize) {
		    System.arraycopy(data, i*blockSize, block, 0, blockSize);
			if (opmode == Cipher.ENCRYPT_MODE) {
				if (mode == ECB_MODE) {
				    System.arraycopy(encryptBlock(block), 0, res, resOff, blockSize);
				} else if (mode == CBC_MODE) {
					// CBC encryption XORs the plaintext with the previous ciphertext (the IV for
					// the first block) before encrypting; the result is both output and the next
					// feedback.
					for (int j = 0; j < blockSize; j++) {
					    block[j] ^= feedback[j];
					}
					feedback = encryptBlock(block);					
					System.arraycopy(feedback, 0, res, resOff, blockSize);
				} else if (mode == CFB_MODE) {
					// CFB encryption encrypts the feedback to get a keystream, XORs it with the
					// plaintext, and feeds the ciphertext back for the next block.
					feedback = encryptBlock(feedback);
					for (int j = 0; j < blockSize; j++) {
					    block[j] ^= feedback[j];
					}
					// The ciphertext is copied into feedback rather than assigned, because block
					// is overwritten on the next iteration.
					System.arraycopy(block, 0, feedback, 0, blockSize);
					System.arraycopy(block, 0, res, resOff, blockSize);
				} else if (mode == OFB_MODE) {
					// OFB feedback is repeatedly encrypted independently of the data, so the
					// keystream depends only on the key and IV.
					feedback = encryptBlock(feedback);
					for (int j = 0; j < blockSize; j++) {
					    block[j] ^= feedback[j];
					}
					System.arraycopy(block, 0, res, resOff, blockSize);
				}
			} else {
				if (mode == ECB_MODE) {
				    System.arraycopy(decryptBlock(block), 0, res, resOff, blockSize);
				} else if (mode == CBC_MODE) {
					// CBC decryption decrypts the block and XORs it with the previous ciphertext;
					// the current ciphertext, still unchanged in block, becomes the new feedback.
					byte[] cipherText = decryptBlock(block);
					for (int j = 0; j < blockSize; j++) {
					    cipherText[j] ^= feedback[j];
					}
					System.arraycopy(block, 0, feedback, 0, blockSize);
					System.arraycopy(cipherText, 0, res, resOff, blockSize);
				} else if (mode == CFB_MODE) {
					// CFB decryption also uses encryptBlock: the keystream comes from the old
					// feedback before the received ciphertext replaces it.
					byte[] cipherText = encryptBlock(feedback);					
					System.arraycopy(block, 0, feedback, 0, blockSize);
					for (int j = 0; j < blockSize; j++) {
					    cipherText[j] ^= block[j];
					}
					System.arraycopy(cipherText, 0, res, resOff, blockSize);
				} else if (mode == OFB_MODE) {
					// OFB decryption is the same operation as encryption: the encrypted feedback
					// is both the keystream and the next feedback.
					byte[] cipherText = encryptBlock(feedback);
					System.arraycopy(cipherText, 0, feedback, 0, blockSize);
					for (int j = 0; j < blockSize; j++) {
					    cipherText[j] ^= block[j];
					}
					System.arraycopy(cipherText, 0, res, resOff, blockSize);					
				}					
			}
		}
		// Output is copied to the caller's array only after all blocks succeed, and realLen is the
		// number of bytes written.
		System.arraycopy(res, 0, out, outOff, realLen);
        if (logger.isDebugEnabled()) {
            logger.debug("end: engineUpdate(byte[],int,int,byte[],int)="
                    +realLen+describeState());
        }
    	return realLen;
    }

    /* (non-Javadoc)
     * @see javax.crypto.CipherSpi#engineDoFinal(byte[], int, int)
     */
    public byte[] engineDoFinal(byte[] in, int off, int len) throws IllegalBlockSizeException,
            BadPaddingException {
        if (logger.isDebugEnabled()) {
            logger.debug("start: engineDoFinal(input.length=" + (in == null ? 0 : in.length)
                    + ",inputOffset:" + off + ",inputLen:" + len + ")" + describeState());
        }
        byte[] res;
        // A null input gives room for just one block, enough for what is still buffered.
        if (in == null) {
            res = new byte[blockSize];
        } else {
            res = new byte[engineGetOutputSize(in.length)];
        }
        int resOff = 0;
        try {
			resOff = engineDoFinal(in, off, len, res, 0);
		} catch (ShortBufferException e) {
			throw new BadPaddingException("ShortBuffer error:"+e.getMessage());
		}
        // The array is trimmed to the bytes actually produced, which padding removal can reduce
        // below the estimate.
        if (resOff == 0) {
            res = new byte[0];
		} else if (resOff < res.length) {
		    byte[] aux = new byte[resOff];
		    System.arraycopy(res, 0, aux, 0, resOff);
		    res = aux;
		}
        if (logger.isDebugEnabled()) {
            logger.debug("engineDoFinal(byte[],int,int) res.length:"
                    +res.length+describeState());
        }
        return res;
    }

    /* (non-Javadoc)
     * @see javax.crypto.CipherSpi#engineDoFinal(byte[], int, int, byte[], int)
     */
    public int engineDoFinal(byte[] in, int inOfs, int inLen, byte[] out,
            int outOfs) throws ShortBufferException,
            IllegalBlockSizeException, BadPaddingException {
        if (logger.isDebugEnabled()) {
            logger.debug("start: engineDoFinal(input.length=" + (in == null ? 0 : in.length)
                    + ",inputOffset:" + inOfs + ",inputLen:" + inLen + ",output.length:" + out.length + ","
                    + "outputOffset:" + outOfs + ")" + describeState());
        }
        int resOff = 0;
        // The whole result size is checked before any state changes, so a short output array
        // leaves the cipher's state untouched.
        int outLen = engineGetOutputSize(inLen);
        if (outOfs+outLen > out.length) {
            throw new ShortBufferException("the output buffer is too short: inputLen="
                    +inLen+", outputOffset="+outOfs+" output size:"+outLen+", output.length:"+out.length);
        }
        if (opmode == Cipher.ENCRYPT_MODE) {

        	if (in != null) {
        	    resOff = engineUpdate(in, inOfs, inLen, out, outOfs);
        	}
            // Without padding, leftover bytes after the final update cannot form a block, so
            // encryption refuses them.
            if (!padding && bufferOffset != 0) {
                throw new IllegalBlockSizeException("message is not multiple of block size.");
            }
            // doPadding fills the buffer to a full block, and the update with no input then
            // encrypts that block after the bytes already written.
            if (padding) {
                doPadding();
                resOff += engineUpdate(null, 0, 0, out, outOfs+resOff);
            }
            // Encryption ends by clearing the buffer and rewinding feedback to the IV for the next
            // message.
            resetState();

        } else {
        	// Ciphertext must be whole blocks in total, counting bytes still buffered from earlier
        	// updates.
        	if ((inLen+bufferOffset)%blockSize != 0) {
        		throw new IllegalBlockSizeException("message is not multiple of block size.");
        	}
        	byte[] buff = new byte[blockSize];
        	// With lastBlock set, engineUpdate holds nothing back, so both calls below produce all
        	// remaining plaintext.
        	lastBlock = true;
        	int auxOff;
			// All input except the last block goes straight to out, and the last block is
			// decrypted into buff for the padding check. With fewer than blockSize new bytes, the
			// buffered bytes complete the final block.
			if (inLen-blockSize >= 0) {
		        auxOff = engineUpdate(in, inOfs, inLen-blockSize, out, outOfs);
            	outOfs += auxOff;                
                resOff += auxOff;
		        auxOff = engineUpdate(in, inOfs+inLen-blockSize, blockSize, buff, 0);
                resOff += auxOff;                
			} else {
		        auxOff = engineUpdate(in, inOfs, inLen, buff, 0);
                resOff += auxOff;
			}            

			resetState();
			// Nothing was decrypted, for example no input and an empty buffer, so no padding check
			// is made.
			if (resOff == 0) {
				return 0;
			}

	        // The final block was counted in full in resOff. Only its unpadded part is copied
	        // after the earlier output, and the count drops by the padding length, or by a whole
	        // block when undoPadding returns null.
	        byte[] aux = undoPadding(buff);
	        if (aux == null) {
	        	resOff -= blockSize;
	        } else {
	        	resOff -= (blockSize-aux.length);
	            System.arraycopy(aux, 0, out, outOfs, aux.length);
	        }            
        }
        
        if (logger.isDebugEnabled()) {
            logger.debug("end: engineDoFinal(byte[],int,int,byte[],int)="
                    +resOff+describeState());
        }
        return resOff;
    }

    /* (non-Javadoc)
     * @see javax.crypto.CipherSpi#engineWrap(java.security.Key)
     */
    public byte[] engineWrap(Key key) throws IllegalBlockSizeException, InvalidKeyException {
        byte[] keyData = key.getEncoded();
        try {
            // The key's encoded bytes are encrypted like any message; the cipher must have been
            // initialised in wrap or encrypt mode.
            return engineDoFinal(keyData, 0, keyData.length);
        } catch (BadPaddingException e) {
            throw new InvalidKeyException("Unexpected error:"+e);
        }
    }

    /* (non-Javadoc)
     * @see javax.crypto.CipherSpi#engineUnwrap(byte[], java.lang.String, int)
     */
    public Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm,
            int wrappedKeyType) throws InvalidKeyException, NoSuchAlgorithmException {
        Key key;
        byte[] keyData;
        try {
            keyData = engineDoFinal(wrappedKey, 0, wrappedKey.length);
        } catch (BadPaddingException e) {
            throw new InvalidKeyException("Error decrypting key:"+e);
        } catch (IllegalBlockSizeException e) {
            throw new InvalidKeyException("Error decrypting key:"+e);            
        }
        try {
            // The decrypted bytes are parsed as X.509 for public keys, PKCS#8 for private keys, or
            // raw bytes for secret keys, through factories from CryptoFactory.
            switch(wrappedKeyType) {
            case Cipher.PUBLIC_KEY:
                key = CryptoFactory.getFactory().createKeyFactory(wrappedKeyAlgorithm,"J128")
                            .generatePublic(new X509EncodedKeySpec(keyData));
                break;
            case Cipher.PRIVATE_KEY:
                key = CryptoFactory.getFactory().createKeyFactory(wrappedKeyAlgorithm,"J128")
                	.generatePrivate(new PKCS8EncodedKeySpec(keyData));
                break;
    	    case Cipher.SECRET_KEY:
    	        try {
    	        	key = CryptoFactory.getFactory().createSecretKeyFactory(wrappedKeyAlgorithm,"J128")
    	        			.generateSecret(new SecretKeySpec(keyData, wrappedKeyAlgorithm));
    	        } catch (NoSuchAlgorithmException e) {
    	        	// When no secret-key factory exists for the algorithm, the raw bytes are
    	        	// wrapped directly in a SecretKeySpec.
    	        	key = new SecretKeySpec(keyData, wrappedKeyAlgorithm);
    	        }
    	        break;
            default:
                throw new InvalidKeyException("Invalid key type :"+wrappedKeyType);
            }
        } catch (NoSuchProviderException e) {
        	throw new InvalidKeyException("Error creating key factory:"+e);
        } catch (InvalidKeySpecException e) {
        	throw new InvalidKeyException("Error creating key :"+e);            
        }
        return key;
    }

    /**
     * Realiza o bloco de complemento PKCS#5.
     */
    private void doPadding() {
        logger.debug("DoPadding()");
        if (!padding) {
        	bufferOffset = blockSize;
            return;
        }
        // Each added byte holds the number of bytes added. Example with blockSize 8 and 3 bytes
        // buffered: bytes 3 to 7 become 5; an empty buffer gives a full block of 8s.
        byte pad = (byte)(blockSize-bufferOffset);
        for (int i=bufferOffset;i<blockSize;i++) {
            buffer[i] = pad;
        }
        bufferOffset = blockSize;
    }

    /**
     * Restaura o estado inicial (buffer e feedback) após engineDoFinal.
     */
    private void resetState() {
        bufferOffset = 0;
        lastBlock = false;
        if (mode != ECB_MODE) {
            // Rewinding the feedback to the IV makes the next message on this object start from
            // the same IV.
            System.arraycopy(iv, 0, feedback, 0, blockSize);
        }
    }

    /**
     * Retira o bloco de complemento PKCS#5.
     * 
     * @param padded é o bloco PKCS#5 de complemento.
     * @return um vetor de bytes que não possui o bloco de complemento.
     * @throws javax.crypto.BadPaddingException
     */
    private byte[] undoPadding(byte[] padded) throws BadPaddingException {
        if (!padding) {
            return (byte[])padded.clone();
        }
        // The pad byte is signed, so values of 128 or more read as negative and are rejected along
        // with 0 and anything above blockSize. Example with blockSize 8 and last byte 3: bytes 5
        // to 7 must all be 3, leaving 5 data bytes.
        byte pad = padded[padded.length-1];
        if ((pad <= 0) || (pad > blockSize)
                || (padded.length != blockSize)) {
            throw new BadPaddingException("not a PKCS#5 padding");
        }
        for (int i = blockSize-pad; i < blockSize; i++) {
            if (padded[i] != pad) {
                throw new BadPaddingException("not a PKCS#5 padding");
            }
        }
        // A whole block of padding leaves no data; returning null tells engineDoFinal to drop the
        // block entirely.
        if (pad == blockSize) {
            logger.debug("UndoPadding("+padded.length+"): null");
            return null;
        }
        byte[] res = new byte[blockSize-pad];
        System.arraycopy(padded, 0, res, 0, res.length);
        logger.debug("UndoPadding("+padded.length+")="+res.length);
        return res;
    }

    /**
     * Returns the stored copy itself, made at engineInit, not a new copy; it is null before the
     * first init.
     */
    public byte[] getKey() {
        return keyEncoded;
    }

    /* (non-Javadoc)
     * @see javax.crypto.CipherSpi#engineGetKeySize(java.security.Key)
     */
    public int engineGetKeySize(Key key) throws InvalidKeyException {
        return 1;
    }

    /**
     * Chamado por engineInit.
     * 
     */
    public abstract void init();
  
    /**
     * Encrypta um bloco conforme o algoritmo de criptografia por bloco.
     * 
     * @param in contém o bloco a ser cifrado.
     * @return um vetor de bytes que contém o bloco cifrado.
     */
    public abstract byte[] encryptBlock(byte[] in);
    
    /**
     * Decrypta um bloco conforme o algoritmo de criptografia por bloco.
     * 
     * @param in contém o bloco a ser decifrado.
     * @return um vetor de bytes que contém o bloco decifrado.
     */
    public abstract byte[] decryptBlock(byte[] in);
    
    /**
     * Obtem o modo de criptografia utilizado (encrypt ou decrypt)
     * 
     * <pre>
     * int opMode = getOpmode();
     *     if ((opMode==Cipher.ENCRYPT_MODE)||(opMode==Cipher.WRAP_MODE)) {
     *          ...
     *     }
     * </p>
     *    ...
     * </pre>
     *  
     * @return um inteiro contendo o modo de criptografia
     */
    public int getOpmode() {
        // Never returns WRAP_MODE or UNWRAP_MODE, since engineInit maps them to ENCRYPT_MODE and
        // DECRYPT_MODE.
        return opmode;
    }

    /**
     * Relança a exceção recebida sem encapsulá-la.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to the inferred type parameter does nothing at runtime, so the
        // original throwable is thrown unchanged; the return type lets callers write throw
        // sneakyThrow(t).
        throw (T) thrown;
    }
}
