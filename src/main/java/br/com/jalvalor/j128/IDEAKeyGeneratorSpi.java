/*
 * Generates random IDEA secret keys through the JCA key-generator interface. The init methods
 * record a key size in bits and, when one is given, a SecureRandom. engineGenerateKey turns the
 * size into a byte count, fills that many random bytes and wraps them in an IDEASecretKey.
 */
package br.com.jalvalor.j128;

import br.com.jalvalor.license.License;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * Esta classe gera chaves para o algoritmo IDEA.
 *
 */
public class IDEAKeyGeneratorSpi extends KeyGeneratorSpi {
	
	private SecureRandom random;
	/**
	 * Key length in bits; it is 128 unless engineInit(int, SecureRandom) sets another value of at
	 * least 40.
	 */
	private int keySize;
	
	/**
	 * Construtor padrão.
	 */
	public IDEAKeyGeneratorSpi() {
		License.checkSDKJava();
		random = null;
		keySize = 128;
	}
	
	public void engineInit(SecureRandom random) {
		License.checkSDKJava();
		if (random != null){
			this.random = random;
		}
		else {
			random = new SecureRandom();
		}
		keySize = 128;
	}
	
	public void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException{
		throw new InvalidAlgorithmParameterException("AlgorithmParameterSpec is not supported");
	}
	
	public void engineInit(int keysize, SecureRandom random) throws InvalidParameterException {
		License.checkSDKJava();
		if (random != null){
			this.random = random;
		}else {
			random = new SecureRandom();
		}
		// Sizes below 40 bits are refused; no upper bound is checked here.
		if (keysize < 40){
			throw new InvalidParameterException("small key length - less than 40 bits");			
		}	
		
		this.keySize = keysize;
	}
	
	/**
	 * Bits are rounded up to whole bytes, so the default 128 gives 16 bytes and 41 gives 6. If no
	 * SecureRandom is stored yet, one is created on first use and kept for later keys.
	 */
	public SecretKey engineGenerateKey() {
		// Tamanho em bits arredondado para cima em bytes
		byte[] key = new byte[((keySize%8)==0)? (keySize/8):(keySize/8+1)];
	
		
		if (random == null) random = new SecureRandom();
		
		random.nextBytes(key);
		try{
			return new IDEASecretKey(key);
		}catch(InvalidKeyException ike){
			// A key the IDEASecretKey constructor rejects yields null rather than an exception.
			return null;
		}
		
	}
}
