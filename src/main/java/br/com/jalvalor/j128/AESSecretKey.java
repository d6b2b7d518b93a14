/*
 * Wraps caller-supplied bytes as a JCA SecretKey that reports algorithm AES and format RAW. The
 * constructor rejects null or fewer than five bytes, and equals and hashCode both work on the byte
 * contents.
 */
package br.com.jalvalor.j128;

import java.security.InvalidKeyException;

import javax.crypto.SecretKey;

public class AESSecretKey implements SecretKey {

    private byte[] encoded;

    public AESSecretKey(byte[] encoded) throws InvalidKeyException {

        if( encoded == null) {
            throw new InvalidKeyException("null key");
        }

        // Five bytes is the only length floor; no upper bound or AES key length is checked, so a
        // 7-byte array is accepted.
        if( encoded.length < 5) {
            throw new InvalidKeyException("small key length - less than 40 bits");
        }

        this.encoded = encoded;
    }


    public int hashCode() {
        
        int hashCode=0;
        int mult=31;
        if( encoded != null) {
            for( int i=0; i<encoded.length; i++) {
                // Folds unsigned byte values into a base-31 polynomial, so equal contents give
                // equal hashes; e.g. bytes {1, 2} give 31*1 + 2 = 33.
                hashCode = mult * hashCode + (encoded[i] & 0xff);
            }
        }
        
        return hashCode;
    }
    
    public boolean equals(Object obj) {
        
        byte[] objEncoded;

        try {
            // An argument that is null or not a SecretKey throws here and is caught, so equals
            // returns false; algorithm names are never compared.
            objEncoded = ((SecretKey)obj).getEncoded();
        }
        catch(Exception e) {
            return false;
        }

        if( encoded.length != objEncoded.length) return false;
        
        for( int i=0; i<encoded.length; i++) {
            if( encoded[i] != objEncoded[i]) return false;
        }
        
        return true;
    }

    public String getAlgorithm() {
        return "AES";
    }

    public String getFormat() {
        return "RAW";
    }

    public byte[] getEncoded() {
        // Callers get a copy, so changing the returned array leaves this key unchanged.
        return (byte[]) encoded.clone();
    }
}
