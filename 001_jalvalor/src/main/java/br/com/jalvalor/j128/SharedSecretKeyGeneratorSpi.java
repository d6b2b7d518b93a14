package br.com.jalvalor.j128;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public class SharedSecretKeyGeneratorSpi extends KeyGeneratorSpi{
		
	private List points = new ArrayList();
	private BigInteger[] coefficients;
	private int n = 3;
	private byte[] secret = null;
	private int keysize = 1024;	
	private SecureRandom random;
	
	public void engineInit(SecureRandom random) {
		br.com.jalvalor.license.License.checkSDKJava();
		SharedSecretAlgorithmParameterSpec aspec = new SharedSecretAlgorithmParameterSpec();
		try {
			this.engineInit(aspec,random);
		} catch (InvalidAlgorithmParameterException e) {			
			e.printStackTrace();
		}
	}
	
	public void engineInit(AlgorithmParameterSpec aspec, SecureRandom random) throws InvalidAlgorithmParameterException {
		if(!(aspec instanceof SharedSecretAlgorithmParameterSpec)){
			throw new InvalidAlgorithmParameterException("Invalid parameter. The parameter must be a SharedSecretAlgorithmParameterSpec.");
		}
		
		br.com.jalvalor.license.License.checkSDKJava();
		
		SharedSecretAlgorithmParameterSpec spec = (SharedSecretAlgorithmParameterSpec)aspec;
		
		this.n = spec.getN();
		this.secret = spec.getSecret();
		this.keysize = spec.getKeySize();
		this.random = random;

		this.coefficients = new BigInteger[n];		
		
        //creates an array of big integers with keysize bits for the polynomial coefficients
        //fill the array of BigInteger
        for(int i=0;i<n;i++){
        	byte b[] = new byte[keysize/8];
            random.nextBytes(b);
            coefficients[i] = new BigInteger(b);
        }
        
        //set the shared secret to the coefficient a0        
        if(secret != null){
        	coefficients[0] = new BigInteger(secret);
        }
	}
	
	public void engineInit(int keysize, SecureRandom random) {		
		SharedSecretAlgorithmParameterSpec aspec = new SharedSecretAlgorithmParameterSpec(keysize);
		try {
			this.engineInit(aspec,random);
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} 
	}
	
	public SecretKey engineGenerateKey() {
		SharedSecretKey skey = null;
        byte[] tmp = new byte[keysize/8];
		
        //calculates the key
        BigInteger xtmp, x;
        BigPoint p;
        do{
            random.nextBytes(tmp);
            xtmp = new BigInteger(tmp);
            x = evaluate(coefficients,xtmp);

            p = new BigPoint(new BigInteger(tmp),x);             
        }while(containsPoint(p));
        
        skey = new SharedSecretKey(new BigInteger(tmp), x);
        
        return skey;
	}
	
	/**
     * @param p Point to verify
     * @return True if the point p is already contained in the list
     **/
    private boolean containsPoint(BigPoint p){
    	
            for(int i=0;i<points.size();i++){            		
                    if(((BigPoint)(points.get(i))).equals(p)){                            
                            return true;
                    }
            }

            return false;
    }
    
    /**
     * Evaluate the polynomial with coefficients coef[i] for x equals to xvalue.
     * E.g.: coef[0] = 3, coef[1] = 2, coef[2] = 1 the polynomial will be 3+2x+x^2
     * If xvalue = 2 then p(2) = 3+2*2+2^2 = 11
     * @param coefficients Polynomial coefficients
     * @param xvalue The x value to calculate
     * @return p(xvalue)
     **/
    private BigInteger evaluate(BigInteger coefficients[], BigInteger xvalue){

            BigInteger soma = new BigInteger("0");
            BigInteger xpower = new BigInteger("1");

            for(int i=0;i<coefficients.length;i++){
            	soma = soma.add(coefficients[i].multiply(xpower));
                    xpower = xpower.multiply(xvalue);
            }

            return soma;
    }
}
