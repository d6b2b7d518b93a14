/*
 * Implements Signature operations on a PKCS11 token by delegating to a SignatureStrategy that a
 * factory builds at init time. engineUpdate feeds input into the strategy's front DataConsumer,
 * and flushing that consumer finishes the operation. After the flush, a signature is read from the
 * shared signResult buffer, or the verifier checks the supplied signature bytes. A parameter spec
 * must be set before init to reach the factory. Consumer failures become SignatureException with
 * the cause attached.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.j128.provider.StructuredSignatureSpi;
import br.com.jalvalor.license.License;
import br.com.jalvalor.misc.Tools;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.ByteBufferRef;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataConsumer;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataConsumerException;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.ResultBuffer;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.SignatureVerifier;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;

import org.apache.log4j.Category;

public class PKCS11SignatureSpi extends StructuredSignatureSpi
{
	private final static Category cat = Category.getInstance(PKCS11SignatureSpi.class.getName());

	/**
	 * Created once and handed to every sign strategy the factory builds, so engineSign can read
	 * the result back from the same object.
	 */
	private final ResultBuffer signResult = new ResultBuffer();
	/**
	 * Null until an init method runs, so update, sign or verify calls before init throw
	 * NullPointerException.
	 */
	private DataConsumer frontConsumer;
	/**
	 * Assigned only by engineInitVerify, so a sign init leaves any earlier verifier in place.
	 */
	private SignatureVerifier verifier;
	/**
	 * Persists across inits: once it is set, every later init uses the factory overload that takes
	 * a spec.
	 */
	private AlgorithmParameterSpec paramSpec;
	private AlgorithmParameters params;
	private final SignatureStrategyFactory strategyFactory;
	private SignatureStrategy strategy;
	private final TokenContext context;
	
	public PKCS11SignatureSpi(SignatureStrategyFactory strategyFactory,TokenContext context)
	{
		super();
		
		License.checkSDKJava();

		this.strategyFactory = strategyFactory;
		this.context = context;
	}	

	public PKCS11SignatureSpi()
	{
		super();
		
		License.checkSDKJava();

		// we will (re)set the frontConsumer on engineInit
		PKCS11SignatureEngineInfo engineInfo = (PKCS11SignatureEngineInfo) getEngineInformation();
		// The framework's engine information must be a PKCS11SignatureEngineInfo, or this cast
		// throws ClassCastException.
		strategyFactory = engineInfo.getSignatureStrategyFactory();
		PKCS11Provider prov = (PKCS11Provider) getProvider();
		context = prov.getTokenContext();
	}
	
	public void engineInitVerify(PublicKey publicKey) throws InvalidKeyException
	{
		cat.debug("engineInitVerify(" + publicKey + ")");
		
		try
		{
			if(paramSpec==null) {
				strategy = strategyFactory.createVerifyStrategy(
							context,publicKey);
			}
			else {
				strategy = strategyFactory.createVerifyStrategy(
							context,publicKey,paramSpec);	
			}
			
			frontConsumer = strategy.getFrontConsumer();
			
			verifier = strategy.getVerifier();
		}
		catch(SignatureStrategyFactoryException e)
		{
			cat.error("Error creating SignatureStrategy",e);
			// InvalidKeyException is the checked type the verify-init contract allows. Only the
			// factory exception's text is carried into it.
			throw new InvalidKeyException("Error creating SignatureStrategy :" + e );
		}
	}

	public void engineInitSign(PrivateKey privateKey) throws InvalidKeyException
	{
		cat.debug("engineInitSign(" + privateKey + ")");
		
		// A null SecureRandom is handed on to the factory unchanged.
		engineInitSign(privateKey,null);
	}

	public void engineInitSign(PrivateKey privateKey, SecureRandom random) throws InvalidKeyException
	{
		cat.debug("engineInitSign(" + privateKey + "," + random + ")");

		try
		{
			if(paramSpec==null) {
				strategy = strategyFactory.createSignStrategy(
						context,privateKey,random,signResult);	
			}
			else {
				strategy = strategyFactory.createSignStrategy(
						context,privateKey,random,paramSpec,signResult);
			}
			
			frontConsumer = strategy.getFrontConsumer();
		}
		catch(SignatureStrategyFactoryException e)
		{
			cat.error("Error creating SignatureStrategy",e);
			throw new InvalidKeyException("Error creating SignatureStrategy :" + e.getMessage(),e);
			
		}

	}

	public void engineUpdate(byte b) throws SignatureException
	{
		cat.debug("engineUpdate(0x" + Integer.toHexString(b & 0xFF) + ")");

		// The byte is wrapped in a one-element array so single-byte input follows the same
		// consumer path as array input.
		engineUpdate(new byte[]{b}, 0, 1);
	}

	public void engineUpdate(byte[] b, int off, int len) throws SignatureException
	{
		cat.debug("engineUpdate():"+ Tools.toHex(b,off,len));
		
		try
		{
			// The caller's array range is passed to the front consumer through a ByteBufferRef
			// that holds the array, offset and length.
			frontConsumer.consume(new ByteBufferRef(b, off, len));
		}
		catch(DataConsumerException e)
		{
			cat.error("Error during update",e);
			
			SignatureException signatureException = new SignatureException("Error during update :" + e);
			signatureException.initCause(e);
			throw signatureException;
		}

	}

	public byte[] engineSign() throws SignatureException
	{
		try
		{
			// Flushing pushes any pending input through the strategy's chain, which completes the
			// signature destined for signResult.
			frontConsumer.flush();
		}
		catch(DataConsumerException e)
		{
			cat.error("Error during flush",e);
			SignatureException signatureException = new SignatureException("Error during flush:" + e);
			signatureException.initCause(e);
			throw signatureException;
		}		
	    
		byte[] res = signResult.getRest();
		
		cat.debug("engineSign(): res:" + Tools.toHex(res));
		
		return res;
	}

	public int engineSign(byte[] outbuf, int offset, int len) throws SignatureException
	{
		ByteBufferRef ref = new ByteBufferRef(outbuf, offset, len);
		
		// The caller's range becomes the preferred output buffer before the flush. getUsedLen then
		// gives the number of bytes placed there, and that count is returned as the signature
		// length.
		signResult.setPrefBuffer(ref);
		
		try
		{
			frontConsumer.flush();
		}
		catch(DataConsumerException e)
		{
			cat.error("Error during flush",e);
			SignatureException signatureException = new SignatureException("Error during flush:" + e);
			signatureException.initCause(e);
			throw signatureException;
		}		
		
		int size = ref.getUsedLen();
		cat.debug("engineSign():  res(" + size + "):" + Tools.toHex(outbuf, offset, size));
		
		return size;
	}

	public boolean engineVerify(byte[] sigBytes) throws SignatureException
	{
		// A null sigBytes throws NullPointerException while its length is read.
		return engineVerify(sigBytes, 0, sigBytes.length);
	}

	public boolean engineVerify(byte[] sigBytes, int offset, int length)	throws SignatureException
	{

		cat.debug("engineVerify():" + Tools.toHex(sigBytes,offset,length));
		
		try
		{
			// Pending input is flushed first so the verifier judges the complete message.
			frontConsumer.flush();
			return verifier.verify(new ByteBufferRef(sigBytes, offset, length));
		}
		catch(DataConsumerException e)
		{
			cat.error("Error during verify",e);
			SignatureException signatureException = new SignatureException("Error during verify :" + e);
			signatureException.initCause(e);
			throw signatureException;
		}

	}

	public void engineSetParameter(String param, Object value)
			throws InvalidParameterException
	{
		// String-keyed parameters are only logged and otherwise ignored.
		cat.debug("engineSetParameter(" + param + "," + value + ")");
	}

	public void engineSetParameter(AlgorithmParameterSpec params)
			throws InvalidAlgorithmParameterException
	{
		cat.debug("engineSetParameter(" + params + ")");	
		
		// Only stored here; the spec takes effect at the next engineInitSign or engineInitVerify.
		this.paramSpec = params;
	}

	public AlgorithmParameters engineGetParameters()
	{
		cat.debug("engineGetParameters()");

		// No parameters are reported back to callers.
		return null;
	}

	public Object engineGetParameter(String param)
			throws InvalidParameterException
	{
		cat.debug("engineGetParameter(" + param + ")");
		
		return null;
	}
}
