package br.com.jalvalor.j128;

import java.security.InvalidKeyException;

import javax.crypto.SecretKey;

/**
 * <p>This class is the implementation of Triple DES secret key.</p>
 *
 *
 */
public class TripleDESSecretKey implements SecretKey {
    /**
     * Data field, the key as bytes
     */
    private byte[] key;

    /**
     * Constructor of the class.
     * 
     * @param RBKey the key as bytes
     * @throws InvalidKeyException if the parameter RBKey is not valid key for TripleDES algorithm  
     */
    public TripleDESSecretKey(byte[] RBKey) throws InvalidKeyException {
        if (RBKey == null) {
            throw new InvalidKeyException("null key");
        }
        if (RBKey.length < 5) {
            throw new InvalidKeyException("small key length - less than 40 bits");
        }
        key = RBKey;
    }

    /**
     * Generates a hash code value for the object.
     * 
     * @return a hash code value for this object
     */
    public int hashCode() {
        int code = 0;
        if (key != null) {
            for (int j = 0; j < key.length; j++) {
                code = 31 * code + (key[j] & 0xFF);
            }
        }
        return code;
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     * 
     * @param RObj the reference object with which to compare
     * @return true if this object is the same as the obj argument otherwise false
     */
    public boolean equals(Object RObj) {
        byte[] lKey; 
        try {
            lKey = ((SecretKey) RObj).getEncoded();
        } catch (Exception e) {
            return false;
        }

        // check the key
        if (key.length != lKey.length) {
            return false;
        }
        for (int i = 0; i < key.length; i++) {
            if (key[i] != lKey[i]) {
                return false;
            }
        }
        
        return true;
    }

    /**
     * Gets the key algorithm string
     * 
     * @return the key algorithm as a string ("3DES")
     */
    public String getAlgorithm() {
        return "3DES";
    }

    /**
     * Gets the key encoding format
     * 
     * @return the name of the encoding format ("RAW")
     */
    public String getFormat() {
        return "RAW";
    }

    /**
     * Gets the key
     * 
     * @return the key in bytes.
     */
    public byte[] getEncoded() {
        return (byte[])key.clone();
    }
}
