package br.com.jalvalor.j128;

import br.com.jalvalor.jca.CryptoFactory;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;

/**
 * Secret key derived from a Diffie-Hellman key agreement, used as a MAC key.
 *
 */
public class DHMacKey implements SecretKey{

	/**
	 * encoded  key
	 */
	private byte[] encoded;

	/**
	 *
	 * @param privKey	private key part
	 * @param pubKey	public key part
	 * @throws InvalidKeyException
	 */
	public DHMacKey(javax.crypto.interfaces.DHPrivateKey privKey,javax.crypto.interfaces.DHPublicKey pubKey)throws InvalidKeyException{
		  KeyAgreement keyAgree;
		try {
			keyAgree = CryptoFactory.getFactory().createKeyAgreement("DH");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Unexpected error: diffie-helman key agreement algorithm no found :"+e.getMessage());
		}
		  keyAgree.init(privKey);
		  keyAgree.doPhase(pubKey, true);
		  this.encoded  = keyAgree.generateSecret();
	}

	/**
	 *
	 * @param encoded store encoded key
	 */
	public DHMacKey(byte[] encoded) {
		if(encoded == null)
			throw new IllegalArgumentException("encoded cannot be null");
		this.encoded = (byte[]) encoded.clone();
	}


	/* (non-Javadoc)
	 * @see javax.crypto.SecretKey#getAlgorithm()
	 */
	public String getAlgorithm() {
		return "DHM";
	}

	/* (non-Javadoc)
	 * @see javax.crypto.SecretKey#getFormat()
	 */
	public String getFormat() {
		return "RAW";
	}

	/* (non-Javadoc)
	 * @see javax.crypto.SecretKey#getEncoded()
	 */
	public byte[] getEncoded() {
		return (byte[])this.encoded.clone();
	}

	 public  boolean equals(Object o) {
		if (! (o instanceof DHMacKey)){
		  return false;
		}
		return Arrays.equals(this.encoded, ((DHMacKey)o).encoded);
	  }
	  public int hashCode() {
		return Arrays.hashCode(this.encoded);
	  }
	  public String toString() {
		StringBuffer sb = new StringBuffer("[DHMacKey : ");
		sb.append(encoded.length).append(" bytes");
		sb.append("]");
		return sb.toString();
	  }


}
