/*
 * Holds raw secret key bytes of at least five bytes, reports algorithm DES and format RAW, and
 * compares keys by their byte content.
 */
package br.com.jalvalor.j128;

import java.security.InvalidKeyException;

import javax.crypto.SecretKey;

public class DESSecretKey implements SecretKey {
    private byte[] encoded;

    public DESSecretKey(byte[] encoded) throws InvalidKeyException {
        if (encoded == null)
            throw new InvalidKeyException("null key");
        if (encoded.length < 5)
            throw new InvalidKeyException(
                    "small key length - less than 40 bits");
        // The array is kept as passed in, while getEncoded hands out a clone.
        this.encoded = encoded;
    }

    @Override
    public int hashCode() {
        // Uses a base-31 polynomial over the unsigned bytes, matching equals on content; the bytes
        // {1, 2} hash to 31 * 1 + 2 = 33.
        int hashCode = 0;
        if (encoded != null)
            for (int i = 0; i < encoded.length; i++)
                hashCode = 31 * hashCode + (encoded[i] & 0xff);
        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        byte[] objEncoded = null;
        try {
            // Any SecretKey with identical bytes counts as equal whatever its algorithm; null or a
            // non-SecretKey makes the cast or call throw, and that yields false.
            objEncoded = ((SecretKey) obj).getEncoded();
        } catch (Exception e) {
            return false;
        }
        if (encoded.length != objEncoded.length)
            return false;
        for (int i = 0; i < encoded.length; i++) {
            if (encoded[i] != objEncoded[i])
                return false;
        }
        return true;
    }

    public String getAlgorithm() {
        return "DES";
    }

    public byte[] getEncoded() {
        return (encoded.clone());
    }

    public String getFormat() {
        return "RAW";
    }
}
