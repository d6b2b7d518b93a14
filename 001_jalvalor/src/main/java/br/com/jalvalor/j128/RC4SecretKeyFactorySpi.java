/*
 * Builds and converts RC4SecretKey instances for the JCE. A SecretKeySpec becomes an RC4SecretKey,
 * an RC4SecretKey is exported back as a SecretKeySpec, and any SecretKey with 5 to 32 encoded
 * bytes is translated into one. License.checkSDKJava runs when the class loads and again on each
 * constructor call, before any conversion can happen. Invalid input surfaces as
 * InvalidKeySpecException or InvalidKeyException.
 */
package br.com.jalvalor.j128;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import br.com.jalvalor.license.License;

/**
 * Fábrica de chaves RC4.
 */
public class RC4SecretKeyFactorySpi extends javax.crypto.SecretKeyFactorySpi {

    static {
        License.checkSDKJava();
    }

    public RC4SecretKeyFactorySpi() {
        License.checkSDKJava();
    }

    public javax.crypto.SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
        try {
            // Only SecretKeySpec is accepted, and its bytes go through the RC4SecretKey length
            // check. Both that failure and the one below are rethrown as InvalidKeySpecException
            // with the original message appended.
            if (keySpec instanceof javax.crypto.spec.SecretKeySpec) {
                return new RC4SecretKey(((javax.crypto.spec.SecretKeySpec) keySpec).getEncoded());
            }
            throw new InvalidKeyException("Inappropriate key specification: use translate(Key) instead");
        } catch (InvalidKeyException e) {
            throw new InvalidKeySpecException("Inappropriate key specification: " + e.getMessage());
        }
    }

    public KeySpec engineGetKeySpec(javax.crypto.SecretKey key, Class keySpec) throws InvalidKeySpecException {
        try {
            if (key instanceof RC4SecretKey) {
                Class ks = Class.forName("javax.crypto.spec.SecretKeySpec");
                RC4SecretKey k = (RC4SecretKey) key;
                // Succeeds when the requested class is SecretKeySpec or a subclass of it. Any
                // other key type or spec class falls through to the exception below.
                if (ks.isAssignableFrom(keySpec)) {
                    return new javax.crypto.spec.SecretKeySpec(k.getEncoded(), "RC4");
                }
            }
            throw new InvalidKeySpecException("Inappropriate key specification");
        } catch (ClassNotFoundException e) {
            throw new InvalidKeySpecException("Unsupported key specification: " + e.getMessage());
        }
    }


    /**
     *
     * Traduz uma chave opaca recebida de um provedor para uma chave RC4 que também vem de um provedor.
     *
     * @param key
     * @return a chave traduzida
     * @throws java.security.InvalidKeyException
     */
    public javax.crypto.SecretKey engineTranslateKey(javax.crypto.SecretKey key) throws InvalidKeyException {
        byte[] encKey = key.getEncoded();
        // Accepts 5 to 32 bytes, that is 40 to 256 bits: a 16-byte key passes both checks and a
        // 33-byte key is rejected.
        if (encKey.length < 5) {
            throw new InvalidKeyException("small key length - less than 40 bits");
        }
        if (encKey.length > 32) {
            throw new InvalidKeyException("probably not a RC4 key - more than 256 bits");
        }
        return new RC4SecretKey(encKey);
    }

}
