package br.com.jalvalor.j128;

import br.com.jalvalor.asn1.DecodingException;
import br.com.jalvalor.asn1.EncodingException;

import java.math.BigInteger;

import javax.crypto.SecretKey;

/**
 * A share of a secret for the algorithm SharedSecret, given as
 * a point (x, y).
 */
public class SharedSecretKey implements SecretKey {
	
	private final BigInteger x;
	private final BigInteger y;

	/**
	 * Creates a new instance of SharedSecretKey using a byte array previously
	 * generated using <code>SharedSecretKey.getEncoded()</code> method or from
	 * an ASN1 Object.
	 * @param encodedValue the byte array with the ASN1 encoded object
	 * @throws DecodingException if the decoding of the byte array fails
	 * @see ASN1SharedSecretKey
	 */
	public SharedSecretKey(byte[] encodedValue) throws DecodingException {
		ASN1SharedSecretKey encodedKey = new ASN1SharedSecretKey();
		encodedKey.decode(encodedValue);
		this.x = encodedKey.getX().getValue();
		this.y = encodedKey.getY().getValue();
	}
	
		
	/**
	 * Creates a new instance of SharedSecretKey using its x
	 * and y coordinates previously generated.
	 * @param x the x number of the key
	 * @param y the y number of the key
	 */
	public SharedSecretKey(BigInteger x, BigInteger y) {
		this.x = x;
		this.y = y;
	}
	
	public String getAlgorithm() {
		return "SharedSecret";
	}
	
	public String getFormat() {
		return "RAW";
	}
	
	public byte[] getEncoded() {
		ASN1SharedSecretKey ek = new ASN1SharedSecretKey();
		ek.setX(this.x);
		ek.setY(this.y);
		byte[] encoded = null;
		try {
			encoded = ek.getBytes();
		} catch (EncodingException e) {
			e.printStackTrace();
		}
		return encoded;
	}

	/**
	 * Returns the x number of the key
	 * @return the x number of the key
	 */
	public BigInteger getX(){
		return x;
	}
	
	/**
	 * Returns the y number of the key
	 * @return the y number of the key
	 */
	public BigInteger getY(){
		return y;
	}
	
	public String toString(){
		return "[x = " + this.x + "\ny = " + this.y + "]";
	}
	
	public boolean equals(Object o){
		SharedSecretKey k = (SharedSecretKey)o;
		return k.x.equals(this.x) && k.y.equals(this.y);
	}
	
	public int hashCode(){
		return x.hashCode()%y.hashCode();
	}

}
