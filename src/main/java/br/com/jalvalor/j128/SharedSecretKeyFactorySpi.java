/*
 * Converts between SharedSecretKey objects and SecretKeySpec encodings. engineGenerateSecret
 * decodes a spec's bytes into a key, engineGetKeySpec does the reverse for RAW-format keys, and
 * engineTranslateKey re-encodes any SecretKey and decodes it again. The key agreement builds its
 * result key through the shared instance.
 */
package br.com.jalvalor.j128;

import br.com.jalvalor.asn1.DecodingException;
import br.com.jalvalor.license.License;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

/**
 * Creates SharedSecretKeys from their encoded form and converts
 * them back to SecretKeySpecs.
 */
public class SharedSecretKeyFactorySpi extends SecretKeyFactorySpi {

	/**
	 * Shared instance from getInstance, created on first call.
	 */
	private static SharedSecretKeyFactorySpi sharedSecretKeyFactory;
	
	public static SharedSecretKeyFactorySpi getInstance(){
		if(sharedSecretKeyFactory == null){
			sharedSecretKeyFactory = new SharedSecretKeyFactorySpi();
		}
		return sharedSecretKeyFactory;
	}
	
	public SharedSecretKeyFactorySpi() {
		License.checkSDKJava();
	}
	
	public SecretKey engineGenerateSecret(KeySpec keySpec)
			throws InvalidKeySpecException {
		SharedSecretKey secretSpec = null;
		try {
			// The cast means any other KeySpec type raises ClassCastException, not
			// InvalidKeySpecException.
			secretSpec = new SharedSecretKey(((SecretKeySpec)keySpec).getEncoded());
		} catch (DecodingException e) {
			throw new InvalidKeySpecException("Invalid encoded key: " + e.getMessage());
		}
		return secretSpec;
	}

	public KeySpec engineGetKeySpec(SecretKey key, Class keySpec)
			throws InvalidKeySpecException {
        try {
        	if (key == null || !(key instanceof SharedSecretKey) || !key.getFormat().equalsIgnoreCase(("RAW")))
        		throw new InvalidKeySpecException("Invalid key format/algorithm.");
        	Class class2 = Class.forName("javax.crypto.spec.SecretKeySpec");
        	// Accepts SecretKeySpec or a subclass; null or any other class falls through to the
        	// exception.
        	if (keySpec != null && class2.isAssignableFrom(keySpec)) {
        		return new SecretKeySpec(key.getEncoded(), key.getAlgorithm());
        	}
        	throw new InvalidKeySpecException("Invalid key spec.");
        }
        catch (ClassNotFoundException e) {
        	throw new InvalidKeySpecException("Unsupported key spec: " + e.getMessage());
        }
	}

	
	public SecretKey engineTranslateKey(SecretKey key)
			throws InvalidKeyException {
		try {
			// Any key whose encoding decodes as a SharedSecretKey is accepted, whatever its class.
			return engineGenerateSecret(new SecretKeySpec(key.getEncoded(), key.getAlgorithm()));
		} catch (InvalidKeySpecException e) {
			throw new InvalidKeyException(e.getMessage());
		}
	}

}
