/*
 * Turns a SecretKeySpec into a DESSecretKey, turns a DESSecretKey back into a SecretKeySpec, and
 * re-wraps other secret keys as DESSecretKey. Length limits come from DESSecretKey's constructor,
 * and engineTranslateKey adds its own five-to-eight-byte check.
 */
package br.com.jalvalor.j128;

import br.com.jalvalor.license.License;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

public class DESSecretKeyFactorySpi extends SecretKeyFactorySpi {
    static {
        License.checkSDKJava();
    }

    public DESSecretKeyFactorySpi() {
        License.checkSDKJava();
    }

    @Override
    public SecretKey engineGenerateSecret(KeySpec keySpec)
            throws InvalidKeySpecException {
        try {
            // Only SecretKeySpec is accepted; its bytes then face just DESSecretKey's null and
            // five-byte minimum, with no upper limit.
            if (!(keySpec instanceof SecretKeySpec))
                throw new InvalidKeyException(
                        "Inappropriate key specification: use translate(Key) instead");

            return new DESSecretKey(((SecretKeySpec) keySpec).getEncoded());
        } catch (InvalidKeyException ike) {
            // DESSecretKey's InvalidKeyException is re-thrown under the type this method declares.
            throw new InvalidKeySpecException(
                    "Inappropriate key specification: " + ike.getMessage());
        }
    }

    @Override
    public KeySpec engineGetKeySpec(SecretKey key, Class keySpec)
            throws InvalidKeySpecException {
        try {
            // Only keys of this provider's DESSecretKey class can be exported.
            if (!(key instanceof DESSecretKey))
                throw new InvalidKeySpecException(
                        "Inappropriate key specification");
            Class secretKeySpec = Class
                    .forName("javax.crypto.spec.SecretKeySpec");
            DESSecretKey desKey = (DESSecretKey) key;
            // True when the requested class is SecretKeySpec or a subclass of it; any other
            // requested type is refused.
            if (secretKeySpec.isAssignableFrom(keySpec)) {
                // The spec receives a clone of the key bytes, labelled DES.
                return new SecretKeySpec(desKey.getEncoded(), "DES");
            } else {
                throw new InvalidKeySpecException(
                        "Inappropriate key specification");
            }
        } catch (ClassNotFoundException cnfe) {
            throw new InvalidKeySpecException(
                    "Unsupported key specification: " + cnfe.getMessage());
        }
    }

    @Override
    public SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {
        byte[] encoded = key.getEncoded();
        // Accepts 5 to 8 bytes, so an 8-byte key is wrapped, while a 16-byte key or a 4-byte key
        // is refused.
        if (encoded.length < 5)
            throw new InvalidKeyException(
                    "small key length - less than 40 bits");
        else if (encoded.length > 8)
            throw new InvalidKeyException(
                    " not a DES key - more than 64 bits");
        return new DESSecretKey(encoded);
    }

}
