package br.com.jalvalor.j128;

import br.com.jalvalor.license.License;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p>The service provider class of the <code>SecretKeyFactory</code> class.
 * This class provides the interface of SecretKey factory for Triple DES algorithm</p>
 *
 */
public class TripleDESSecretKeyFactorySpi extends SecretKeyFactorySpi {

    /**
     * Constructor of the class.
     */
    public TripleDESSecretKeyFactorySpi() {
        License.checkSDKJava();
    }

    /**
     * Generates a secret key object from the provided key specification (key material)
     * 
     * @param KeySpec the key material from which the secret key is derived
     * @return SecretKey the generated secret key
     * @throws InvalidKeySpecException if the given key specification is inappropriate for this key factory to produce a secret key or 
     * if the created key not valid
     */
    public SecretKey engineGenerateSecret(KeySpec RKeySpec) throws InvalidKeySpecException {
        try {
            if (RKeySpec instanceof SecretKeySpec) {
                return new TripleDESSecretKey(((SecretKeySpec) RKeySpec).getEncoded());
            }
            throw new InvalidKeyException("Inappropriate key specification: use translate(Key) instead");
        } catch (InvalidKeyException e) {
            throw new InvalidKeySpecException("Inappropriate key specification: " + e.getMessage());
        }
    }

    /**
     * Gets a specification (key material) of the given key object in the requested format.
     * 
     * @param Key the key from which the key material to be returned 
     * @param Class the requested format in which the key material shall be returned
     * @return the underlying key specification (key material) in the requested format
     * @throws InvalidKeySpecException if there is an error while get the key specification
     */
    public KeySpec engineGetKeySpec(SecretKey RSecKey, Class RClass) throws InvalidKeySpecException {
        try {
            if (!(RSecKey instanceof TripleDESSecretKey)) {
                throw new InvalidKeySpecException("Inappropriate key specification");
            }
            Class lKeySpecClass = Class.forName("javax.crypto.spec.SecretKeySpec");
            TripleDESSecretKey lTripleDESSecKey = (TripleDESSecretKey) RSecKey;
            if (lKeySpecClass.isAssignableFrom(RClass)) {
                return new SecretKeySpec(lTripleDESSecKey.getEncoded(), "3DES");
            }
            throw new InvalidKeySpecException("Inappropriate key specification");
        } catch (ClassNotFoundException e) {
            throw new InvalidKeySpecException("Unsupported key specification: " + e.getMessage());
        }
    }

    /**
     * Translates a key object, whose provider may be unknown or potentially untrusted, into a corresponding key object of this key factory.
     * 
     * @param Key the key whose provider is unknown or untrusted
     * @return SecretKey the translated key
     * @throws InvalidKeyException if the given key cannot be processed by this key factory
     */
    public SecretKey engineTranslateKey(SecretKey RSecretKey) throws InvalidKeyException {
        byte[] lEncodedKey = RSecretKey.getEncoded();
        if (lEncodedKey.length < 5) {
            throw new InvalidKeyException("small key length - less than 40 bits");
        }
        if (lEncodedKey.length > 24) {
            throw new InvalidKeyException(" not a TripleDES key - more than 168 bits");
        }
        return new TripleDESSecretKey(lEncodedKey);
    }
}
