package br.com.jalvalor.j128;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

import br.com.jalvalor.license.License;

/**
 * This class implements the RC4 algorithm SecretKeyFactory.
 */

public class RC4SecretKeyFactorySpi extends SecretKeyFactorySpi {
    static {
        License.checkSDKJava();
    }

    public RC4SecretKeyFactorySpi() {
        License.checkSDKJava();
    }

    /**
     * Generates a RC4 SecretKey object from the provided key specification (key material).
     *
     * @param keySpec the specification (key material) of the key to be generated.
     *
     * @return the generated secret key.
     *
     * @throws InvalidKeySpecException if the requested key specification is inappropriate for this key factory.
     */
    public SecretKey engineGenerateSecret(KeySpec keySpec)
    throws InvalidKeySpecException {
        try {
            if (!(keySpec instanceof SecretKeySpec)) {
                throw new InvalidKeyException(
                        "Inappropriate key specification: use translate(Key) instead");
            }
            return new RC4SecretKey(((SecretKeySpec) keySpec).getEncoded());
        }
        catch (InvalidKeyException ike) {
            throw new InvalidKeySpecException(
                    "Inappropriate key specification: " + ike.getMessage());
        }
    }

    /**
     * Returns a specification (key material) of the given key in the requested format.
     *
     * @param key the key.
     * @param keySpec the requested format for the key material.
     * @return the specification (key material) of the given key.
     * @throws InvalidKeySpecException if the the requested key specification is inappropriate for the given key.
     */
    public KeySpec engineGetKeySpec(SecretKey key, Class keySpec)
    throws InvalidKeySpecException {
        try {
            if (key instanceof RC4SecretKey) {
                Class secretKeySpec =
                    Class.forName("javax.crypto.spec.SecretKeySpec");
                RC4SecretKey rc4SecretKey = (RC4SecretKey) key;

                if (secretKeySpec.isAssignableFrom(keySpec)) {
                    return new SecretKeySpec(rc4SecretKey.getEncoded(), "RC4");
                }
            }
            throw new InvalidKeySpecException(
                    "Inappropriate key specification");
        }
        catch (ClassNotFoundException cnfe) {
            throw new InvalidKeySpecException(
                    "Unsupported key specification: " +
                            cnfe.getMessage());
        }
    }

    /**
     * Translate a SecretKey object with a RC4 algorithm from one provider to another.
     * @param key a key with a RC4 algorithm from other provider.
     *
     * @return a key object with this provider.
     *
     * @throws InvalidKeyException if the requested key is inappropriate for the given key.
     */
    public SecretKey engineTranslateKey(SecretKey key)
    throws InvalidKeyException {
        byte[] encoded = key.getEncoded();

        if (encoded.length < 5) {
            throw new InvalidKeyException(
                "small key length - less than 40 bits");
        }
        if (encoded.length > 32) {
            throw new InvalidKeyException(
                "probably not a RC4 key - more than 256 bits");
        }
        return new RC4SecretKey(encoded);
    }
}
