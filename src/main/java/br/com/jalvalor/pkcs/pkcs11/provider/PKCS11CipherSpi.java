/*
 * Implements a JCE cipher engine whose encryption and decryption run through a chain of data
 * consumers built by a CipherChainFactory for a key on a token, while the other modes hand off to
 * a KeyWrapStrategy built for the wrapping key. Each cipher init resets resultBuffer, builds a
 * fresh chain feeding it, and clears the error and flow counters. Update and doFinal push input
 * into frontConsumer and return whatever reached resultBuffer. Keys must implement KeyHandle so a
 * token handle can be taken from them. An init call must come before update, doFinal, wrap or
 * unwrap, since frontConsumer, outputSizeCalculator and keyWrapStrategy are only set there.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.j128.provider.StructuredCipherSpi;
import br.com.jalvalor.license.License;
import br.com.jalvalor.pkcs.pkcs11.Handle;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.ByteBufferRef;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataConsumer;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataConsumerException;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.ResultBuffer;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

import org.apache.log4j.Category;

public class PKCS11CipherSpi extends StructuredCipherSpi 
{
	private static final Category cat = Category.getInstance(PKCS11CipherSpi.class.getName());
	
	/**
	 * Running totals of input bytes fed and output bytes returned since the last cipher init;
	 * engineGetOutputSize uses them, and the log lines print them as flow(in,out).
	 */
	private int inputPos = 0;
	private int outputPos = 0;

	private final CipherChainFactory chainFactory;
	private final TokenContext tokenContext;
	/**
	 * Sink at the end of every consumer chain; it is final and shared by all chains built over
	 * this instance's life, so each cipher init resets it before the new chain is created.
	 */
	private final ResultBuffer resultBuffer = new ResultBuffer();
	
	/**
	 * Head of the chain built by the last cipher init; null until then.
	 */
	private DataConsumer frontConsumer;
	/**
	 * Set when the array-returning engineUpdate hits a consumer error; that update returns no
	 * bytes, and the stored exception is rethrown, wrapped, by the next update into an array or
	 * doFinal, until a cipher init clears both fields.
	 */
	private boolean errorOcurred;
	private Exception delayedException;
	private final KeyWrapStrategyFactory keyWrapStrategyFactory;
	/**
	 * Set only by a wrap or unwrap mode init and kept across later cipher inits.
	 */
	private KeyWrapStrategy keyWrapStrategy;
	private int blockSize;
	private byte[] iv;
	private OutputSizeCalculator outputSizeCalculator;
	
	/**
	 * Only the AlgorithmParameters init stores a value here; the other two inits set it to null,
	 * so engineGetParameters returns null after them.
	 */
	private AlgorithmParameters lastParameters;
	
	
	/**
	 * Takes its collaborators directly instead of reading them from the provider, unlike the
	 * no-argument constructor.
	 */
	public PKCS11CipherSpi(CipherChainFactory chainFactory, KeyWrapStrategyFactory keyWrapStrategyFactory, TokenContext tokenContext)
	{
		this.chainFactory = chainFactory;
		this.tokenContext = tokenContext;
		this.keyWrapStrategyFactory = keyWrapStrategyFactory;
	}
	
	
	/**
	 * Pulls the chain factory and key wrap factory from the engine information and the token
	 * context from the provider, so it works only when those are a PKCS11CipherEngineInfo and a
	 * PKCS11Provider; otherwise the casts throw ClassCastException. The license check runs before
	 * any of this.
	 */
	public PKCS11CipherSpi() 
	{
		License.checkSDKJava();
		if (cat.isDebugEnabled())
		{
			cat.debug("PKCS11CipherSpi() alias:" + getAlias());
		}
		PKCS11CipherEngineInfo engineInfo = (PKCS11CipherEngineInfo) getEngineInformation();
		chainFactory = (engineInfo.getChainFactory());
		PKCS11Provider prov = (PKCS11Provider) getProvider();
		tokenContext = prov.getTokenContext();
		keyWrapStrategyFactory = engineInfo.getKeyWrapStrategyFactory();
	}
	
	/**
	 * Only logs the mode; nothing here passes mode or padding on to the chain factory.
	 */
	public void engineSetMode(String mode) throws NoSuchAlgorithmException 
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("engineSetMode(\"" + mode + "\")");
		}
	}

	public void engineSetPadding(String padding) throws NoSuchPaddingException 
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("engineSetPadding(\"" + padding + "\")");
		}
	}

	/**
	 * Returns 0 before the first cipher init, then the block size reported by the chain factory.
	 */
	public int engineGetBlockSize() 
	{
		return blockSize;
	}

	public int engineGetOutputSize(int inputLen) 
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("engineGetOutputSize(" + inputLen + ")");
		}		
		int res = 0;
		if (cat.isDebugEnabled())
		{
			cat.debug("engineGetOutputSize(" +  inputLen +")=" + res);
		}
		// Passes total input so far including this call, this call's length, and total output so
		// far plus bytes still waiting in resultBuffer; e.g. after 20 bytes in and 16 out with
		// none waiting, a query for 10 passes (30, 10, 16). Throws NullPointerException before a
		// cipher init.
		return outputSizeCalculator.getOutputSize(inputPos + inputLen, inputLen, outputPos + resultBuffer.getLen());
	}

	public byte[] engineGetIV() 
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("engineGetIV()");
		}
		// Returns the array reference stored by the last cipher init, which may be null.
		return iv;
	}

	public AlgorithmParameters engineGetParameters() 
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("engineGetParameters()");
		}
		return lastParameters;
	}

	public void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException 
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("engineInit(" + opmode + "," + key + "," + random + ")");
		}		
		// Cleared because this variant carries no AlgorithmParameters object to report.
		lastParameters = null;
		// Any other opmode, such as WRAP_MODE or UNWRAP_MODE, goes to the key wrap path, which
		// does not use the SecureRandom.
		if ((opmode == Cipher.DECRYPT_MODE) || (opmode == Cipher.ENCRYPT_MODE))
		{
			engineInitCipher(opmode, key, random);
		}
		else
		{
			engineInitKeyWrap(opmode, key);	
		}
		
	}

	public void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException 
	{

		if (cat.isDebugEnabled())
		{
			cat.debug("engineInit(" + opmode + "," + key + "," + params + "," + random);
		}		
		lastParameters = null;
		if ((opmode == Cipher.DECRYPT_MODE) || (opmode == Cipher.ENCRYPT_MODE))
		{
			engineInitCipher(opmode, key, params, random);
		}
		else
		{
			engineInitKeyWrap(opmode, key, params);	
		}
	}

	public void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException 
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("engineInit(" + opmode + ","  + key  +  "," + params + "," + random + ")");
		}		
		// Kept as given so engineGetParameters can hand the same object back.
		lastParameters = params;
		if ((opmode == Cipher.DECRYPT_MODE) || (opmode == Cipher.ENCRYPT_MODE))
		{
			engineInitCipher(opmode, key, params, random);
		}
		else
		{
			engineInitKeyWrap(opmode, key, params);
		}
	}

	public byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) 
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("engineUpdate(" + "input.length=" + input.length + "," + inputOffset + "," + inputLen + ") : " + getFlow());
		}	
		
		// After an earlier failure, input is dropped and an empty array is returned; the error
		// surfaces on the next call that can throw.
		if (errorOcurred)
		{
			return new byte[0];
		}
		
		try
		{
			frontConsumer.consume(new ByteBufferRef(input, inputOffset, inputLen));
		}
		catch (DataConsumerException e)
		{
			cat.error("Error during cipher update",e);
			errorOcurred = true;
			delayedException = e;
		}
		// Takes whatever the chain pushed into resultBuffer during this call; its length need not
		// match inputLen.
		byte[] res = resultBuffer.getRest();
		updateFlow(inputLen, res.length);
		if (cat.isDebugEnabled())
		{
			cat.debug("engineUpdate() : res:" + (res == null ? "(null)" : ( "" + res.length)) + " " + getFlow());
		}
		return res;
	}

	public int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException 
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("engineUpdate(" + "input.length=" + input.length + "," + inputOffset + "," + inputLen + "," + output.length + "," + outputOffset + ") " + getFlow());
		}
		
		
		// This overload rethrows the delayed error as a ShortBufferException, a checked type its
		// signature allows, with the original cause attached.
		if (errorOcurred)
		{
			ShortBufferException shortBufferException = new ShortBufferException("Error occurred during cipher operation :" + delayedException);
			shortBufferException.initCause(delayedException);
			throw shortBufferException;
		}
		
		// Wraps the caller's array from outputOffset to its end, and setPrefBuffer points
		// resultBuffer at it so chain output lands in the caller's array; the finally block
		// removes that link so later array-returning calls do not write into it.
		ByteBufferRef buf = new ByteBufferRef(output, outputOffset, output.length - outputOffset);
		resultBuffer.setPrefBuffer(buf);
		try {	frontConsumer.consume(new ByteBufferRef(input, inputOffset, inputLen));	}
		catch (DataConsumerException e)
		{
			cat.error("Error during cipher update",e);
			ShortBufferException shortBufferException = new ShortBufferException("Error occurred during cipher operation :" + e);
			shortBufferException.initCause(e);
			throw shortBufferException;
		}
		finally {	resultBuffer.setPrefBuffer(null);	}
		// Runs after the preferred buffer is unhooked: bytes still in resultBuffer did not fit, so
		// they are discarded and ShortBufferException is thrown.
		checkOutputFit(buf);
		// Bytes written into the caller's array from outputOffset on.
		int res = buf.getUsedLen(); 
		updateFlow(inputLen, res);
		if (cat.isDebugEnabled())
		{
			cat.debug("engineUpdate() : res=" + res + " " + getFlow());
		}
		return res;
	}

	public byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) throws IllegalBlockSizeException, BadPaddingException 
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("engineDoFinal(input.length=" + (input != null ? input.length : -1) + "," + inputOffset + "," + inputLen + ") : " + getFlow());
		}
		
		if (errorOcurred)
		{
			BadPaddingException badPaddingException = new BadPaddingException("Erro during cipher operation:" + delayedException);
			badPaddingException.initCause(delayedException);
			throw badPaddingException;
		}
		try
		{
			frontConsumer.consume(new ByteBufferRef(input, inputOffset, inputLen));
			// flush after the last input lets the chain emit what it still holds; a consumer error
			// from either call is reported as BadPaddingException.
			frontConsumer.flush();
		}
		catch (DataConsumerException e)
		{
			cat.error("Error during cipher update",e);
			BadPaddingException badPaddingException = new BadPaddingException("Error during cipher update:" + e);
			badPaddingException.initCause(e);
			throw badPaddingException;
		}
		byte[] res = resultBuffer.getRest(); 
		updateFlow(inputLen,res.length);
		if (cat.isDebugEnabled())
		{
			cat.debug("engineDoFinal() : res:" + (res == null ? "(null)" : ("" + res.length)) + " " + getFlow());
		}
		return res;
	}

	public int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException 
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("engineDoFinal(" + "input.length=" + (input != null ? input.length : -1) + "," + inputOffset + "," + inputLen + "," + output.length + "," + outputOffset + ") " + getFlow());
		}
		
		if (errorOcurred)
		{
			BadPaddingException badPaddingException = new BadPaddingException("Erro during cipher operation:" + delayedException);
			badPaddingException.initCause(delayedException);
			throw badPaddingException;
		}
		
		ByteBufferRef buf = new ByteBufferRef(output, outputOffset, output.length - outputOffset);
		resultBuffer.setPrefBuffer(buf);
		// Same steps as the array-returning doFinal, except output goes into the caller's array
		// and consumer errors become ShortBufferException.
		try {	frontConsumer.consume(new ByteBufferRef(input, inputOffset, inputLen));	frontConsumer.flush();}
		catch (DataConsumerException e)
		{
			cat.error("Error during cipher update",e);
			ShortBufferException shortBufferException = new ShortBufferException("Error occurred during cipher operation :" + e);
			shortBufferException.initCause(e);
			throw shortBufferException;
		}
		finally {	resultBuffer.setPrefBuffer(null);	}
		// On overflow the pending bytes are dropped and ShortBufferException thrown, so the rest
		// of the final output cannot be retrieved by another call.
		checkOutputFit(buf);
		int res = buf.getUsedLen(); 
		updateFlow(inputLen, res);
		if (cat.isDebugEnabled())
		{
			cat.debug("engineDoFinal() : res=" + res + " " + getFlow());
		}
		return res;
		
		
	}

	public byte[] engineWrap(Key key) throws IllegalBlockSizeException, InvalidKeyException 
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("engineWrap(" + key + ")");
		}
		byte[] res;
		try 
		{
			// The key to wrap must also be a KeyHandle, since the strategy receives its token
			// handle; throws NullPointerException if no wrap or unwrap mode init happened.
			res = keyWrapStrategy.wrap(getKeyHandle(key));
		} 
		catch (KeyWrapException e) 
		{
			cat.error("Error wrapping key",e);
			throw new InvalidKeyException("Error wrapping key:" + e);

		}
		if (cat.isDebugEnabled())
		{
			cat.debug("engineWrap(): res.length:" + res.length);
		}
		return res;
	}

	public Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm, int wrappedKeyType) throws InvalidKeyException, NoSuchAlgorithmException 
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("engineUnwrap(wrappedKey.length=" + wrappedKey.length + "," + wrappedKeyAlgorithm + "," + wrappedKeyType + ")");
		}
		Key res;
		try 
		{
			// The JCE key type constant is translated to the strategy's codes before the call; a
			// KeyWrapException becomes InvalidKeyException.
			res = keyWrapStrategy.unwrap(wrappedKey, wrappedKeyAlgorithm, translateKeyType(wrappedKeyType));
		} 
		catch (KeyWrapException e) 
		{
			cat.error("Error wrapping key",e);
			throw new InvalidKeyException("Error unwrapping key:" + e);
		}
		
		if (cat.isDebugEnabled())
		{
			cat.debug("engineUnwrap(res=" + res + ")");
		}
		return res;
		
		
	}

	public int engineGetKeySize(Key key) throws InvalidKeyException 
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("engineGetKeySize(" + key +")");
		}		
		int res = 0;
		if (cat.isDebugEnabled())
		{
			cat.debug("engineGetKeySize() res:" + res);
		}
		return res;

		
	}
	
	private void engineInitCipher(int opmode, Key key, SecureRandom secureRandom) throws InvalidKeyException 
	{
		// Clearing resultBuffer first keeps bytes left from an earlier operation out of this one's
		// output.
		resultBuffer.reset();
		CipherChainFactoryResult res;
		try
		{
			res = chainFactory.createChain(tokenContext, resultBuffer,opmode, getKeyHandle(key), getKeyType(key), secureRandom);
		}
		catch (ChainFactoryException e)
		{
			cat.error("Error creating consumer chain",e);
			throw new InvalidKeyException("Error creating consumer chain" + e);
		}
		// Chain state is replaced together, and errors and flow counters are cleared only after
		// the factory succeeds, so a failed init leaves the previous chain and counters in place.
		this.frontConsumer = res.consumer;
		blockSize = res.blockSize;
		outputSizeCalculator = res.outputSizeCalculator;
		iv = res.iv;
		resetError();
		resetFlow();
	}

	private void engineInitKeyWrap(int opmode, Key key) throws InvalidKeyException 
	{
		cat.debug("engineInitKeyWrap(" + opmode + "," + key +")");
		try
		{
			// Only the token context and the wrapping key's handle reach the factory; opmode is
			// not passed, so the same strategy serves wrap and unwrap.
			keyWrapStrategy = keyWrapStrategyFactory.createKeyWrapStrategy(tokenContext, getKeyHandle(key));
		}
		catch (KeyWrapStrategyFactoryException e)
		{
			cat.error("Error creating key wrap strategy",e);
			throw new InvalidKeyException("Error creating key wrap strategy:" + e);
		}
	}


	/**
	 * Same steps as the three-argument version, but forwards the parameter spec to the chain
	 * factory.
	 */
	private void engineInitCipher(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom secureRandom) throws InvalidKeyException, InvalidAlgorithmParameterException 
	{
		resultBuffer.reset();
		CipherChainFactoryResult res;
		try
		{
			res = chainFactory.createChain(tokenContext, resultBuffer,opmode, getKeyHandle(key),getKeyType(key), params, secureRandom);
		}
		catch (ChainFactoryException e)
		{
			cat.error("Error creating consumer chain",e);
			throw new InvalidKeyException("Error creating consumer chain" + e);
		}
		this.frontConsumer = res.consumer;
		blockSize = res.blockSize;
		outputSizeCalculator = res.outputSizeCalculator;
		iv = res.iv;
		
		resetError();
		resetFlow();
	}
	
	private void engineInitKeyWrap(int opmode, Key key, AlgorithmParameterSpec params) throws InvalidKeyException, InvalidAlgorithmParameterException 
	{
		cat.debug("engineInitKeyWrap(" + opmode + "," + key + "," + params + ")");
		try
		{
			keyWrapStrategy = keyWrapStrategyFactory.createKeyWrapStrategy(tokenContext, getKeyHandle(key), params);
		}
		catch (KeyWrapStrategyFactoryException e)
		{
			cat.error("Error creating key wrap strategy",e);
			throw new InvalidKeyException("Error creating key wrap strategy:" + e);
		}
	}

	
	/**
	 * Same steps again, forwarding the AlgorithmParameters object to the chain factory.
	 */
	private void engineInitCipher(int opmode, Key key, AlgorithmParameters params, SecureRandom secureRandom) throws InvalidKeyException, InvalidAlgorithmParameterException 
	{
		resultBuffer.reset();
		CipherChainFactoryResult res;
		try
		{
			res = chainFactory.createChain(tokenContext, resultBuffer,opmode, getKeyHandle(key),getKeyType(key), params, secureRandom);
		}
		catch (ChainFactoryException e)
		{
			cat.error("Error creating consumer chain",e);
			throw new InvalidKeyException("Error creating consumer chain" + e);
		}
		this.frontConsumer = res.consumer;
		blockSize = res.blockSize;
		outputSizeCalculator = res.outputSizeCalculator;
		iv = res.iv;
		
		resetError();
		resetFlow();
	}
	
	private void engineInitKeyWrap(int opmode, Key key, AlgorithmParameters params) throws InvalidKeyException, InvalidAlgorithmParameterException 
	{
		cat.debug("engineInitKeyWrap(" + opmode + "," + key + "," + params + ")");
		try
		{
			keyWrapStrategy = keyWrapStrategyFactory.createKeyWrapStrategy(tokenContext, getKeyHandle(key), params);
		}
		catch (KeyWrapStrategyFactoryException e)
		{
			cat.error("Error creating key wrap strategy",e);
			throw new InvalidKeyException("Error creating key wrap strategy:" + e);
		}
	}
	
	/**
	 * Output that did not fit in the caller's array is dropped, so that no later call returns it.
	 */
	private void checkOutputFit(ByteBufferRef buf) throws ShortBufferException
	{
		// Count of bytes still held in resultBuffer after the chain has filled the caller's array.
		int rest = resultBuffer.getLen();
		if (rest > 0)
		{
			resultBuffer.reset();
			throw new ShortBufferException("Output buffer too short: " + buf.getUsedLen() + " bytes written, " + rest + " bytes left");
		}
	}
	
	private String getFlow()
	{
		return "flow(" + inputPos + "," + outputPos  + ")";
	}
	
	private void resetFlow()
	{
		inputPos = 0;
		outputPos = 0;
	}
	
	private void resetError()
	{
		errorOcurred = false;
		delayedException = null;
	}

	private void updateFlow(int input, int output) 
	{
		inputPos += input;
		outputPos += output;
	}

	private Handle getKeyHandle(Key key) throws InvalidKeyException 
	{
		// Any Key not implementing KeyHandle is rejected, whatever its provider.
		if (!(key instanceof KeyHandle))
		{
			throw new InvalidKeyException("Invalid Key: must implement KeyHandle interface");
		}
		KeyHandle kh = (KeyHandle) key;
		// The handle comes from the key object the KeyHandle holds.
		return kh.getKeyObject().getHandle();
	}

	/*
	 * Key type codes: 3 = private, 2 = public, 4 = secret.
	 */
	private int getKeyType(Key key) 
	{
		// PrivateKey is checked before PublicKey, and any key that is neither, such as a
		// SecretKey, gets 4; e.g. an RSA private key yields 3.
		if (key instanceof PrivateKey)
		{
			return 3;
		}
		else if (key instanceof PublicKey)
		{
			return 2;
		}
		else
		{
			return 4;
		} 
	}


	/*
	 * Translate JCE public codes for wrapper key type to Key wrap strategy codes.
	 */
	private int translateKeyType(int jceKeyTypeCode) {
		// Cipher.PUBLIC_KEY is 1 and Cipher.PRIVATE_KEY is 2, mapped to 2 and 3 to match
		// getKeyType; Cipher.SECRET_KEY, which is 3, and any unknown value fall to the default 4,
		// so a secret key unwrap passes 4, not 3.
		switch (jceKeyTypeCode )
		{
		
		case Cipher.PUBLIC_KEY:
			return 2;
		case Cipher.PRIVATE_KEY:
			return 3;
		default:
			return 4;
		}
	}

}
