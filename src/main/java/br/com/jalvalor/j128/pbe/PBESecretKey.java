/*
 * Secret key that holds a password's bytes for PBE ciphers, reporting algorithm "PBE" and format
 * "RAW".
 */
package br.com.jalvalor.j128.pbe;

import java.security.InvalidKeyException;

import javax.crypto.SecretKey;

public class PBESecretKey implements SecretKey {

    private byte[] encoded;

    /**
     * Construct a PBE key from a password.
     * 
     * @param password the password used, as a <code>String</code>.
     * @throws InvalidKeyException if the password is null.
     */
    public PBESecretKey(String password) throws InvalidKeyException {
        if (password == null) {
            throw new InvalidKeyException("null key");
        }
        // String.getBytes() uses the platform default charset, so a non-ASCII password can give
        // different bytes on different platforms.
        encoded = password.getBytes();
    }

    /**
     * Folds unsigned byte values in base 31. For the bytes 'a' and 'b' (97 and 98) it gives
     * 97*31+98 = 3105.
     */
    public int hashCode() {
        int hashCode = 0;

        if (encoded != null) {
            for (int i = 0; i < encoded.length; i++) {
                hashCode = hashCode * 31 + (encoded[i] & 0xFF);
            }
        }

        return hashCode;
    }

    /**
     * Compares encoded bytes with any SecretKey. A null or non-SecretKey argument throws inside
     * the try and yields false.
     */
    public boolean equals(Object obj) {
        byte[] objEncoded;
        try {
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
        return "PBE";
    }

    public String getFormat() {
        return "RAW";
    }

    /**
     * Returns a copy, so callers cannot alter the stored password bytes.
     */
    public byte[] getEncoded() {
        return (byte[]) encoded.clone();
    }
}
