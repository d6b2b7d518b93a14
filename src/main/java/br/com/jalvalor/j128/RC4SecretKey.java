package br.com.jalvalor.j128;

import java.security.InvalidKeyException;

import javax.crypto.SecretKey;

/**
 * 
 * <p>This class represents an RC4 secret key.</p>
 */

public class RC4SecretKey implements SecretKey {

    private byte[] encoded;

    /**
     * Creates an RC4 secret key object.
     *
     * @param encoded the key to initialize the object.
     *
     * @throws InvalidKeyException if encoded is null or has less than 5 bytes.
     */
    public RC4SecretKey(byte[] encoded) throws InvalidKeyException {
        if (encoded == null) {
            throw new InvalidKeyException("null key");
        }
        if (encoded.length < 5) {
            throw new InvalidKeyException(
                "small key length - less than 40 bits");
        }
        this.encoded = encoded;
    }

    /**
     * Returns a hash code for this RC4 key.
     *
     * @return a hash code for this RC4 key.
     */
    public int hashCode() {
        int hashCode = 0;

        if (encoded != null) {
            for (int i = 0; i < encoded.length; i++){
                hashCode = 31 * hashCode +(encoded[i] & 0xFF);
            }
        }

        return hashCode;
    }

    /**
     * <p>Returns boolean indicating whether obj and this RC4 key are the same. </p>
     *
     */
    public boolean equals(Object obj) {
        byte[] objEncoded ;

        try {
            objEncoded = ((SecretKey)obj).getEncoded();
        }
        catch(Exception e) {
            return false;
        }

        if (encoded.length != objEncoded.length) {
            return false;
        }
        else {
            for(int i=0; i<encoded.length; i++){
                if(encoded[i]!=objEncoded[i]) {
                    return false;
                }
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
        byte[] encodedCopy = (byte[])encoded.clone();
        return encodedCopy;
    }
}
