package br.com.jalvalor.j128;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/** Classes for RC4 keys generation.
 */
 
public class RC4KeyGeneratorSpi extends KeyGeneratorSpi {

	private SecureRandom random = null;
	private int keySize = 128;

 	/**
 	 * Creates an empty RC4KeyGeneratorSpi
 	 * 
         */
	public RC4KeyGeneratorSpi() {
		br.com.jalvalor.license.License.checkSDKJava();
	}
	

	public void engineInit(SecureRandom random) {
		br.com.jalvalor.license.License.checkSDKJava();
		if (random != null)
			this.random = random;
		else
			new SecureRandom();
		keySize = 128;
	}

 
        /**
	 * This method is not supported by this cipher
 	 * 
         */

	public void engineInit(AlgorithmParameterSpec params, SecureRandom random) 
		throws InvalidAlgorithmParameterException 
	{
		throw new InvalidAlgorithmParameterException("AlgorithmParameterSpec is not supported");
	}

	/**
 	 * This method sets the parameters for key to be generated
 	 * 
         */
	public void engineInit(int keysize, SecureRandom random) 
		throws InvalidParameterException 
	{
		br.com.jalvalor.license.License.checkSDKJava();
		if (random != null)
			this.random = random;
		else
			new SecureRandom();
		// Check if provided a key length is valid (at least 40 bits)
		// Random doesn't need to be specified. 
		if (keysize < 40)
			throw new InvalidParameterException("small key length - less than 40 bits");
		this.keySize = keysize;
	}

	/** Generates an RC4 key of the key size set at init.
 	 * @return the key object, an RC4SecretKey
         */
	public SecretKey engineGenerateKey() {

		// First the key length need-to-be-generated in bytes
		int genSize = keySize%8 == 0 ? keySize/8 : (keySize/8)+1;
		byte[] keyBytes = new byte[genSize];
		
 		if (random == null) random = new SecureRandom();
		random.nextBytes(keyBytes);

		try{
			return (new RC4SecretKey(keyBytes));
		} catch (InvalidKeyException e) {
			return null;
		}


	}
}
