package br.com.jalvalor.j128;

import br.com.jalvalor.jca.CryptoFactory;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;

/**
 * Implementação específica para chaves MAC DH
 * (Diffie - Helman).
 * <br>
 * The Mac algorithm key based on Diffie-Helman key agreement
 * protocol. 
 * <br>
 * This key is generated from a previous exchange of public keys between two
 * parts with the same key definition domain.
 * <br>
 * The Diffie-Helman algorithm is described by PKCS 3.
 * 
 */
public class DHMacKey
    implements SecretKey {

	private byte[] keyBytes;

    /**
     * Computes the key bytes through a DH key agreement between
     * the given keys.
     */
	public DHMacKey(javax.crypto.interfaces.DHPrivateKey baseKey, javax.crypto.interfaces.DHPublicKey pair) throws InvalidKeyException {
        KeyAgreement ka = null;
        try {
            ka = CryptoFactory.getFactory().createKeyAgreement("DH");
        } catch (NoSuchAlgorithmException e) {
             //Unexpected error, raise runtime exception
            throw new RuntimeException("Unexpected error: diffie-helman key " +
                    "agreement algorithm no found :" + e.getMessage());
        }
        ka.init(baseKey);

        ka.doPhase(pair, true);
       keyBytes = ka.generateSecret();
	}


	/**
	 * Constructor.
	 */
	public DHMacKey(byte[] keyBytes) {
        if (keyBytes == null)
            throw new IllegalArgumentException("encoded cannot be null");
        this.keyBytes = (byte[])keyBytes.clone();
	}
    
    /**
     * Returns the standard algorithm name for this key.
     */
    public String getAlgorithm() {
        return "DHM";
    }
    
	/**
	 * Returns a format identifier for the encoding of this key.
	 * 
	 */
	public String getFormat() {
		return "RAW";
	}

	/**
	 * Returns a copy of the key bytes.
	 * 
	 * @return The key bytes.
	 */
	public byte[] getEncoded() {
		return (byte[])keyBytes.clone();
	}
	
    /**
     * Determines if two keys are deemed to be equal.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof DHMacKey)) {
            return false;
        }
        
        return Arrays.equals(keyBytes,((DHMacKey)obj).keyBytes);
    }

    public int hashCode() {
        return Arrays.hashCode(keyBytes);
    }
    
    /**
     * Returns a string version of this key.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        
        buffer.append("[DHMacKey : ");
        
        buffer.append(keyBytes.length);
        buffer.append(" bytes");
        
        buffer.append("]");
        
        return buffer.toString();
    }
}
