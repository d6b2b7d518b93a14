/*
 * Wraps RC4 key bytes, at least 5 bytes (40 bits), as a JCE SecretKey with algorithm "RC4" and
 * format "RAW". Equality and hashing go by the bytes, so it can match any SecretKey with the same
 * encoded content.
 */
package br.com.jalvalor.j128;

import java.security.InvalidKeyException;

import javax.crypto.SecretKey;

/**
 * Chave rc4.
 */
public class RC4SecretKey implements javax.crypto.SecretKey {
    private byte[] key;

    public RC4SecretKey(byte[] encKey) throws InvalidKeyException {
        if (encKey == null) {
            throw new InvalidKeyException("null key");
        }
        if (encKey.length < 5) {
            throw new InvalidKeyException("small key length - less than 40 bits");
        }
        key = encKey;
    }

    public int hashCode() {
        final int prime = 31;
        int result = 0;
        if (key != null) {
            for (int i = 0; i < key.length; i++) {
                // Masking with 0xFF treats each byte as 0–255, so key {1, 2} hashes to 31*1+2 =
                // 33, and byte -1 adds 255.
                result = prime * result + (0xFF & key[i]);
            }
        }
        return result;
    }

    public boolean equals(Object other) {
        byte[] otherKey;
        try {
            // A null argument or one that is not a SecretKey throws inside the try, so the method
            // returns false instead of raising an exception.
            otherKey = ((SecretKey) other).getEncoded();
        } catch (Exception e) {
            return false;
        }
        if (key.length != otherKey.length) {
            return false;
        }
        for (int i = 0; i < key.length; i++) {
            if (key[i] != otherKey[i]) {
                return false;
            }
        }
        return true;
    }

    public String getAlgorithm() {
        return "RC4";
    }

    public String getFormat() {
        return "RAW";
    }

    public byte[] getEncoded() {
        // Returns a copy so callers cannot alter the stored key bytes.
        return key.clone();
    }

}
