/*
 * Converts between raw key bytes and SharedSecretKey objects for the "SharedSecret" algorithm.
 * engineGenerateSecret decodes the bytes of a SecretKeySpec into a SharedSecretKey.
 * engineGetKeySpec does the reverse, wrapping a RAW SharedSecretKey back into a SecretKeySpec.
 * getInstance hands out one shared factory, which SharedSecretKeyAgreementSpi uses to turn its
 * interpolated secret into a key.
 */
package br.com.jalvalor.j128;

import br.com.jalvalor.asn1.DecodingException;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class represents a SecretKeyFactorySpi implementation for the algorithm "SharedSecret".
 * This factory can generate a SharedSecretKey from a SecretKeySpec.
 * The key should be in the raw format.
 */

public class SharedSecretKeyFactorySpi extends SecretKeyFactorySpi{
	
	/**
	 * Holds the single factory returned by getInstance; it stays null until the first call.
	 */
	private static SharedSecretKeyFactorySpi instance = null;

    /**
     * Creates a SharedSecretKeyFactorySpi.
     */
    public SharedSecretKeyFactorySpi() {
    	br.com.jalvalor.license.License.checkSDKJava();
    }

	public SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
        SharedSecretKey sharedSecret = null;
		try {
			// The spec is cast to SecretKeySpec, and the SharedSecretKey constructor decodes its
			// bytes. A DecodingException from that constructor is rethrown as
			// InvalidKeySpecException carrying the decoder's message.
			sharedSecret = new SharedSecretKey(((SecretKeySpec)keySpec).getEncoded());
		} catch (DecodingException e) {
			throw new InvalidKeySpecException("Invalid encoded key: " + e.getMessage());
		}
        return sharedSecret;
	}

	/* (non-Javadoc)
	 * @see javax.crypto.SecretKeyFactorySpi#engineGetKeySpec(javax.crypto.SecretKey, java.lang.Class)
	 */
	public KeySpec engineGetKeySpec(SecretKey key, Class keySpec) throws InvalidKeySpecException{
		try {            
	        	
	            // Null is tested first, so the instanceof test and getFormat are never reached
	            // with a null key.
	            if(key == null || !(key instanceof SharedSecretKey) || !key.getFormat().equalsIgnoreCase("RAW")){
	            	throw new InvalidKeySpecException("Invalid key format/algorithm.");
	            }
	
	            // The requested class passes only if it is SecretKeySpec or a subclass of it,
	            // since isAssignableFrom is called on SecretKeySpec; asking for KeySpec itself is
	            // rejected.
	            Class secretKeySpecClass = Class.forName("javax.crypto.spec.SecretKeySpec");            
	
	            //Is the keySpec assignable from the SecretKeySpec?                        	            
	            if(keySpec == null || !(secretKeySpecClass.isAssignableFrom(keySpec)))	            	
	            	throw new InvalidKeySpecException("Invalid key spec.");
	              
	            return new SecretKeySpec(key.getEncoded(),key.getAlgorithm());

	    } catch (ClassNotFoundException e) {
	            throw new InvalidKeySpecException("Unsupported key spec: " + e.getMessage());
	    }
	}

	/* (non-Javadoc)
	 * @see javax.crypto.SecretKeyFactorySpi#engineTranslateKey(javax.crypto.SecretKey)
	 */
	public SecretKey engineTranslateKey(SecretKey key)
			throws InvalidKeyException {
		return null;
	}
	
	/**
	 * The first call builds the factory, running its constructor once, and every later call
	 * returns that same object.
	 */
	public static SharedSecretKeyFactorySpi getInstance() {
    	if(instance == null) {
			instance = new SharedSecretKeyFactorySpi();
		}
    	
    	return instance;    	
    }
}
