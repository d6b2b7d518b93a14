/*
 * Generates SharedSecretKey points on a random polynomial that is kept between calls. Each init
 * overload builds a SharedSecretAlgorithmParameterSpec and ends in the spec-based init. That init
 * draws n random coefficients and, when a secret is given, replaces the constant term with it.
 * engineGenerateKey then needs that polynomial and the stored SecureRandom, and each call yields a
 * point (x, f(x)) for a fresh random x.
 */
package br.com.jalvalor.j128;

import br.com.jalvalor.license.License;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * Generates SharedSecretKeys as points of a random polinom
 * with n coefficients whose constant term is the secret, so
 * that n keys are needed to find out the secret.
 */
public class SharedSecretKeyGeneratorSpi extends KeyGeneratorSpi {
	
	private List points = new ArrayList();
	private BigInteger[] polinom;
	private int n = 3;
	private byte[] sharedSecret = null;
	private int keySize = 1024;
	private SecureRandom random;
	
	public void engineInit(SecureRandom random) {
		License.checkSDKJava();
		SharedSecretAlgorithmParameterSpec params = new SharedSecretAlgorithmParameterSpec();
		try {
			this.engineInit(params, random);
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		}
	}
	
	public void engineInit(AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidAlgorithmParameterException {
		if(!(params instanceof SharedSecretAlgorithmParameterSpec)){
			throw new InvalidAlgorithmParameterException("Invalid parameter. The parameter must be a SharedSecretAlgorithmParameterSpec.");
		}
		License.checkSDKJava();
		SharedSecretAlgorithmParameterSpec parameters = (SharedSecretAlgorithmParameterSpec)params;
		this.n = parameters.getN();
		this.sharedSecret = parameters.getSecret();
		this.keySize = parameters.getKeySize();
		this.random = random;
		this.polinom = new BigInteger[this.n];
		for(int i=0; i<this.n; i++){
			// Each coefficient, and later each x, is keySize/8 bytes read as a signed
			// two's-complement BigInteger, so values can be negative; a keySize of 1020 gives 127
			// bytes.
			byte[] randomNumber = new byte[keySize/8];
			random.nextBytes(randomNumber);
			this.polinom[i] = new BigInteger(randomNumber);
		}
		if(this.sharedSecret!=null){
			this.polinom[0] = new BigInteger(this.sharedSecret);
		}
	}

	public void engineInit(int keysize, SecureRandom random) {
		SharedSecretAlgorithmParameterSpec params = new SharedSecretAlgorithmParameterSpec(keysize);
		try {
			this.engineInit(params, random);
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		}	
	}

	public SecretKey engineGenerateKey() {
			boolean goodKey = false;
			byte[] x = new byte[this.keySize/8];
			BigInteger y;
			do {
				this.random.nextBytes(x);
				y = this.solve(this.polinom, new BigInteger(x));
				// Draws again while searchPoint finds an equal point in points; the same array x
				// is reused and copied into new BigIntegers on each round.
				goodKey = !this.searchPoint(new BigPoint(new BigInteger(x),y));
			} while(!goodKey);
		return new SharedSecretKey(new BigInteger(x),y);
	}
	
	private boolean searchPoint(BigPoint point){
		for(int i=0; i<this.points.size(); i++){
			if(((BigPoint)this.points.get(i)).equals(point)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Coefficients are lowest degree first: for [5, 2, 3] at x = 2 the sum is 5 + 2*2 + 3*4 = 21.
	 */
	private BigInteger solve(BigInteger[] polinomial, BigInteger forX){
		BigInteger result = new BigInteger("0");
		BigInteger acum = new BigInteger("1");
		for(int i=0; i<polinomial.length; i++){
			result = result.add(polinomial[i].multiply(acum));
			acum = acum.multiply(forX);
		}
		return result;
	}

}
