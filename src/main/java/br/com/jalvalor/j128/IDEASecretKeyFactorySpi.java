/*
 * Converts between IDEA keys and key specs for the JCA secret-key factory. Raw bytes from a
 * SecretKeySpec or from any SecretKey are wrapped in an IDEASecretKey, and an IDEASecretKey is
 * exported back as a SecretKeySpec tagged "IDEA".
 */
package br.com.jalvalor.j128;

import br.com.jalvalor.license.License;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

/**
 * Fábrica de chaves IDEA.
 *
 */
public class IDEASecretKeyFactorySpi extends SecretKeyFactorySpi {
	public IDEASecretKeyFactorySpi() {
		License.checkSDKJava();

	}

	
	/**
	 * Only SecretKeySpec is accepted and its bytes become the key; any InvalidKeyException,
	 * including the one raised here for other spec types, is rethrown as InvalidKeySpecException.
	 */
	public SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
		try{
			if (!(keySpec instanceof SecretKeySpec)) {
				throw(new InvalidKeyException("Inappropriate key specification: use translate(Key) instead"));
			}
			return new IDEASecretKey(((SecretKeySpec)keySpec).getEncoded());		
		}catch(InvalidKeyException ike){
			throw new InvalidKeySpecException("Inappropriate key specification: " + ike.getMessage());
		}
	}
		
	public KeySpec engineGetKeySpec(SecretKey key, Class keySpec) throws InvalidKeySpecException {
		try {
			if (key instanceof IDEASecretKey) {
		 		Class  secretKeySpec = Class.forName("javax.crypto.spec.SecretKeySpec");
				IDEASecretKey IDEASecretKey1 = (IDEASecretKey) key;

				// This succeeds only for an IDEASecretKey when the requested class is
				// SecretKeySpec or a subclass of it; every other case falls through to the final
				// exception.
				if (secretKeySpec.isAssignableFrom(keySpec)) 

					return new SecretKeySpec(IDEASecretKey1.getEncoded(), "IDEA");
				} 
		} 
		catch (ClassNotFoundException cnfe) {
			throw new InvalidKeySpecException("Unsupported key specification: " + cnfe.getMessage());
		}
		throw new InvalidKeySpecException("Inappropriate key specification");
		
	}
		
	/**
	 * The encoded key must be 5 to 32 bytes long, that is 40 to 256 bits; a 16-byte key passes and
	 * a 4-byte key is rejected.
	 */
	public SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {
		byte[] encoded = key.getEncoded();
		if (encoded.length < 5){
			throw new InvalidKeyException("small key length - less than 40 bits");
		}
		if (encoded.length > 32){
			throw new InvalidKeyException("probably not a IDEA key - more than 256 bits");
		}
		return new IDEASecretKey(encoded);
	}
}
