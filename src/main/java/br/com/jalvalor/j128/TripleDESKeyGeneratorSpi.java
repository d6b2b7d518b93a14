package br.com.jalvalor.j128;

import br.com.jalvalor.license.License;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public class TripleDESKeyGeneratorSpi extends KeyGeneratorSpi {

	private SecureRandom random;
	private int keySize;
	
	
	public TripleDESKeyGeneratorSpi() {
		License.checkSDKJava();
		random = null;
		keySize = 192;
	}

	public void engineInit(SecureRandom random) {
		License.checkSDKJava();
		if(random != null){
			this.random = random;
		}
		else {
			random = new SecureRandom();
		}
		keySize = 192;
	}
	
	/**
	 * Not supported; always throws.
	 * 
	 * @param params
	 *            the parameters to be used for generating the key
	 * @param random
	 *            the source of randomness for this generator
	 */
	public void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
		throw new InvalidAlgorithmParameterException("AlgorithmParameterSpec is not supported");
	}

	/**
	 * Initializes this key generator for a certain keysize.
	 * 
	 * @param keysize
	 *            the keysize in number of bits, at least 40.
	 * @param random
	 *            the source of randomness for this generator
	 */
	public void engineInit(int keysize, SecureRandom random) throws InvalidParameterException {
		License.checkSDKJava();
		if(random != null){
			this.random = random;
		}
		else {
			random = new SecureRandom();
		}
		if(keysize < 40){
			throw new InvalidParameterException("small key length - less than 40 bits");
		}
		keySize = keysize == 168 ? 192 : (keysize == 112 ? 128 : keysize);
	}

	/**
	 * Generates a Triple DES key.
	 * 
	 * @return the new Triple DES key
	 */
	public SecretKey engineGenerateKey() {
		byte[] key = new byte[keySize%8 == 0 ? keySize/8 : keySize/8+1];
		if(random==null)
		{
			random = new SecureRandom();
		}
		random.nextBytes(key);
		fixParityBits(key);
		try {
			return new TripleDESSecretKey(key);
		} catch (InvalidKeyException ike) {
			return null;
		}
	}

	private static void fixParityBits(byte[] key) {
		for(int i=0;i<key.length;i++) {
			int p = getParity(key[i]);
			key[i] = (byte)((key[i] & 0x7F) | (p << 7)); 
		}
	}

	private static int getParity(int n) {
	    n &= 0x7F;
	    int p = 1;
		for(;n>0; n>>=1) {
			p += n&1;
		}
		return p&1;
	}

}
