package br.com.jalvalor.j128;

import br.com.jalvalor.jca.CryptoFactory;

import java.math.BigInteger;
import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.DHGenParameterSpec;
import javax.crypto.spec.DHParameterSpec;

/**
 * Implements the Diffie-Helman algorithm paramarers generation algorithm.
 *
 */
public class DHParameterGeneratorSpi extends AlgorithmParameterGeneratorSpi {

    /**
     * Number of the miller-rabin tests during the prime generation.
     */
    private final int CERTAINTY = 30;
    
    /**
     * Parameter p's size.
     */
     private int primeBits = 1024;
    
     /**
     * Exponent size
     */
     private int exponentBits = primeBits-8;
     
     /**
     * SecureRandom
     */
     private SecureRandom random;


    /**
     * Constructor.
     */
  public DHParameterGeneratorSpi() {
		   br.com.jalvalor.license.License.checkSDKJava();
    }

  /**
   * Intializes the engine.
   *
   * @param primeBits
   *   The size of p.
   *   
   * @param entropySource
   *   SecureRandom used on prime generation.
   */
  public void engineInit(int primeBits, SecureRandom entropySource) {
        this.primeBits = (primeBits <= 8) ? 8 : primeBits;
		   br.com.jalvalor.license.License.checkSDKJava();
        this.exponentBits = 0;
        // The random for the prime generation.
        this.random = entropySource;
    }


  /**
   * Intializes the engine.
   *
   * @param genParamSpec
   *   A javax.crypto.spec.DHGenParameterSpec.
   *   
   * @param entropySource
   *   SecureRandom used on prime generation.
   *   
   * @throws InvalidAlgorithmParameterException
   *   If the parameter passed does not describes a DHgenParamSpec 
   */
    public void engineInit(AlgorithmParameterSpec genParamSpec, SecureRandom entropySource) 
            throws InvalidAlgorithmParameterException {
		   br.com.jalvalor.license.License.checkSDKJava();
        if(!(genParamSpec instanceof DHGenParameterSpec)) {
            throw new InvalidAlgorithmParameterException(
                    "Invalid DH parameter generator specidicaion");
        }
        
        int primeBits = ((DHGenParameterSpec)genParamSpec).getPrimeSize();
        int exponentBits = ((DHGenParameterSpec)genParamSpec).getExponentSize();;
        
        if (primeBits <= 0) {
            throw new InvalidAlgorithmParameterException(
                    "Prime p has to be larger than 0(zero)");
        }
        
        if (exponentBits <= 0) {
            throw new InvalidAlgorithmParameterException(
                    "The exponent's size has to be larger than 0(zero)");
        }
        
        if ( exponentBits >= primeBits) {
            throw new InvalidAlgorithmParameterException(
                    "The exponent's size has to be smaller than prime p's size");
        } 
        
        this.primeBits = primeBits;
        this.exponentBits = exponentBits;
        this.random = entropySource;
}

/**
 * Generates Diffie-Helman algorithm parameters with a prime p of
 * <code>primeBits</code> bits, generator 2 and a security exponent
 * defined by the <code>L</code> attribute.
 */
public AlgorithmParameters engineGenerateParameters() {
    BigInteger p = null; 
    BigInteger g = null; 
    
    boolean cond = false;
    // P must have primeBits bits
    do {
        p = new BigInteger(this.primeBits, this.CERTAINTY, this.random);
        cond = p.bitLength() < primeBits; 
    } while (cond);
    
    // G is 2.
    g = BigInteger.valueOf(2);
        
    DHParameterSpec spec = new DHParameterSpec(p, g, this.exponentBits);
    AlgorithmParameters res = null;
    
    try {
        res =  CryptoFactory.getFactory().createAlgorithmParameters("DH", "J128");
        res.init(spec);
    } catch (NoSuchAlgorithmException e) {
        //Unexpected error, raise runtime exception
        throw new RuntimeException("Algorithm's implementation not found. " +
                e.getMessage());
    } catch (NoSuchProviderException e) {
        //Unexpected error, raise runtime exception
        throw new RuntimeException("Provider not found: " + e.getMessage());
    } catch (InvalidParameterSpecException e) {
        throw new RuntimeException("Invalid DH paramenter specification. ");
    }
    
    return  res;
}

}
