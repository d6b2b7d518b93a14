/*
 * Implements a MAC whose key is derived rather than given: engineInit asks the subclass's
 * computeBaseKey for base bytes, stretches them to the configured key size with a message digest,
 * turns the result into a key through a SecretKeyFactory, and initialises an inner Mac with it.
 * Every other engine method forwards to that inner Mac. engineInit must therefore run before
 * reset, length, update or doFinal calls, which all dereference the field it sets.
 */
package br.com.jalvalor.j128;

import br.com.jalvalor.jca.CryptoFactory;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Mac;
import javax.crypto.MacSpi;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

public abstract class AbstractComposedMacSpi extends MacSpi {
		
	/**
	 * Inner Mac created and initialised by engineInit; it stays null until then.
	 */
	private Mac mac;
	
	public AbstractComposedMacSpi() 
	{
		br.com.jalvalor.license.License.checkSDKJava(); 
	}
	
	
	// Methods to be implemented by subclasses
	
	/**
 	 * Compute the base key to be used to generate the mac key.
 	 * 
	 * @param spec      The parameter spec holding the algorithms to use.
	 * @param key       The high level cryptographic key.	 			  
	 *  
	 * @return The derived input to be used to generate mac key;
	 */	
	public abstract byte[] computeBaseKey(
			AbstractComposedMacAlgorithmParameterSpec spec,
			Key key)
	throws NoSuchAlgorithmException, InvalidKeyException;

	// Engine functions
	
	public void engineReset() 
	{
		mac.reset();		
	}
	
	public int engineGetMacLength() 
	{
		return mac.getMacLength();		
	}

	/**
	 * Fills keySize bytes by concatenating blocks: the raw base key first, then digest of the
	 * decimal counter's bytes followed by the base key for counter 1, 2 and so on, truncating the
	 * last block. With a 20-byte base key, keySize 32 and a 32-byte digest, the first 20 bytes
	 * come from the base key and the remaining 12 from the first bytes of digest("1" + baseKey). A
	 * keySize of 0 returns an empty array.
	 */
	private byte[] createMacKeyInput(int keySize, byte[] baseKey, MessageDigest digest)
	{
		int totalSize = baseKey.length;
		
		byte[] resultKey = new byte[keySize];
		
		int pos = 0;
		int count = 0;
		
		digest.reset();
		
		while (pos < resultKey.length) 
		{
			byte[] nextBlock; 
			
			if( count == 0) {
				nextBlock = baseKey;
			}
			else {
				// digest(byte[]) resets the digest after finishing, so each counter block starts
				// from a fresh state.
				digest.update( ("" + count).getBytes() );
				nextBlock = digest.digest( baseKey);
			}

			// Only the final block can overrun; it is cut to the remaining space and the loop
			// ends.
			if( pos + nextBlock.length > resultKey.length ) 
			{
				System.arraycopy( nextBlock, 0, resultKey, pos, resultKey.length-pos);
				pos = resultKey.length;
			}
			else 
			{
				System.arraycopy( nextBlock, 0, resultKey, pos, nextBlock.length);
				pos += nextBlock.length;				
			}
			count++;
		}
		
		return resultKey;
	}

	/**
	 * Standard Engine Init 
	 */
	public void engineInit(Key key, AlgorithmParameterSpec spec)
			throws InvalidKeyException, InvalidAlgorithmParameterException 
	{
		/** Check What We have for Arguments **/
		AbstractComposedMacAlgorithmParameterSpec params = null;
					
		// The spec is mandatory because the MAC, digest and key size all come from it.
		if (spec == null) {
			throw new InvalidAlgorithmParameterException("params is required");
		} else if(spec != null && !(spec instanceof AbstractComposedMacAlgorithmParameterSpec)) {
			throw new InvalidAlgorithmParameterException("params should be instance of AbstractComposedAlgorithmParameterSpec");
		}

		br.com.jalvalor.license.License.checkSDKJava(); 
		
		try {
			// getSpec yields the concrete parameters; its lookup failure is reported as a
			// parameter error.
			params = ((AbstractComposedMacAlgorithmParameterSpec)spec).getSpec();
		}
		catch(NoSuchAlgorithmException e)
		{
			e.printStackTrace();
			throw new InvalidAlgorithmParameterException("Error instantiating spec :\"" + e.getMessage() + "\"" );
		}		
		
		/** Compute Base Key **/
		MessageDigest messageDigest;
		
		try {
			// Digest and Mac are both created before the base key is computed, so a bad algorithm
			// name fails before subclass work runs.
			messageDigest = CryptoFactory.getFactory().createMessageDigest( params.getMessageDigestAlgorithm());
		} catch (NoSuchAlgorithmException e) {
			throw new InvalidAlgorithmParameterException("invalid message digest algorithm specified:\"" + params.getMessageDigestAlgorithm() + "\"");
		}
		
		
		try {
			mac = CryptoFactory.getFactory().createMac( params.getMacAlgorithm() );
		} catch (NoSuchAlgorithmException e) {
			throw new InvalidAlgorithmParameterException("invalid MAC algorithm specified:\"" + params.getMacAlgorithm() + "\"");
		}
		
		byte[] basekey;
		try {
			basekey = computeBaseKey( params, key );
		} catch (NoSuchAlgorithmException e) {
			throw new InvalidAlgorithmParameterException("Error during generation of base key:" + e.getMessage());
		}

		/** Create Mac Key **/
		int keySize =  params.getKeySize();
		// The expanded bytes are passed through the MAC algorithm's key factory to obtain a
		// provider-compatible key.
		byte[] macKeyInput = createMacKeyInput( keySize, basekey, messageDigest);
		SecretKeySpec keySpec = new SecretKeySpec( macKeyInput, params.getMacAlgorithm() );

		SecretKeyFactory keyFactory;
		
		try {
			keyFactory = CryptoFactory.getFactory().createSecretKeyFactory( params.getMacAlgorithm() );
		} catch (NoSuchAlgorithmException e) {
			throw new InvalidAlgorithmParameterException("Could not find key factory for mac algorithm:\"" + params.getMacAlgorithm() + "\"");
		}
		
		Key macKey;
		
		try {
			macKey = keyFactory.generateSecret( keySpec);
		} catch (InvalidKeySpecException e) {
			throw new InvalidAlgorithmParameterException("Could not create key for mac algorithm:\"" + params.getMacAlgorithm() + "\"");
		}

		/** Init Mac Engine **/
		if( params.getMacAlgorithmParameterSpec() != null)
			mac.init( macKey, params.getMacAlgorithmParameterSpec() );
		else
			mac.init( macKey );
		
	}

	public void engineUpdate(byte input) 
	{
		mac.update( input );
	}
	
	public void engineUpdate(byte[] input, int offset, int len) 
	{
		// A zero length is a no-op and a negative length is rejected before reaching the inner
		// Mac.
		if (len > 0) 
		{
			mac.update( input, offset, len);
		} else if (len < 0) {
			throw new IllegalArgumentException("len must be greater than or equal to zero");
		}		
	}
	
	/**
	 * Returns the inner Mac's result; that call also resets the inner Mac for reuse with the same
	 * key.
	 */
	public byte[] engineDoFinal() 
	{
		return mac.doFinal();
	}
}
