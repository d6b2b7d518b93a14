package br.com.jalvalor.j128;

import br.com.jalvalor.jca.CryptoFactory;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.DHParameterSpec;

/**
 * J128 Diffie-Helman KeyPairGeneratorSpi implementation.
 * 
 */
public class DHKeyPairGeneratorSpi extends KeyPairGeneratorSpi {
    /**
     * Length of prime numbers used in key pair generation.
     */
    private final int PRIME_BITS = 2048;

    /**
     * Default key size.
     */
    private final int DEFAULT_KEY_SIZE = PRIME_BITS;

    /**
     * Number of the miller-rabin tests during the prime generation.
     */
    private final int certainty = 30;
    
    
    /**
     * Is this generator initialized?
     */
    private boolean initialized = false;
    
    /**
     * SecureRandom used in generation.
     */
    private SecureRandom random;
    
    /**
     * Algorithm parameters. 
     */
    private DHParameterSpec paramSpec;

    /**
     * Constructor.
     */
    public DHKeyPairGeneratorSpi() {
		   br.com.jalvalor.license.License.checkSDKJava();
        initialized = false;        
    }
    
    
    
    /**
     * Initializes this key pair generator.
     * Note that this method does generate the 
     * Diffie-Helman algorithm parameters, with a prime p of
     * PRIME_BITS bits; the key size is used as the private
     * value size (0 when not positive).
     */
    public void initialize(int keySize, SecureRandom random) {
		   br.com.jalvalor.license.License.checkSDKJava();
        try {           
            AlgorithmParameterGenerator apg = CryptoFactory.getFactory().createAlgorithmParameterGenerator("DH", "J128");
            apg.init(PRIME_BITS);
            AlgorithmParameters ap = apg.generateParameters();
            Class c = null;
            try {
                c = Class.forName("javax.crypto.spec.DHParameterSpec");
            } catch (ClassNotFoundException e) {
                throw new java.lang.NoClassDefFoundError(e.getMessage());
            }
            DHParameterSpec tempParamSpec = (DHParameterSpec)ap.getParameterSpec(c);
            DHParameterSpec dhParamSpec = new DHParameterSpec(
                                            tempParamSpec.getP(), tempParamSpec.getG(),
                                            keySize <= 0 ? 0 : keySize);
            initialize(dhParamSpec, random);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }



    /**
     * Initializes this key pair generator.
     *
     * @param params 
     *     DH algorithm parameters.
     *
     * @param random
     *     SecureRandom used.
     * 
     * @throws InvalidAlgorithmParameterException
     *     If the paramSpecs passed to this initializer won't describe
     *     a diffie-helman algorithm parameter set.
     */
    public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException { 
		   br.com.jalvalor.license.License.checkSDKJava();
        if(!(params instanceof DHParameterSpec)) {
            throw new InvalidAlgorithmParameterException("Invalid DH parameter specification");
        }
        
        paramSpec = (DHParameterSpec)params;        
        this.random = random;
        initialized = true;        
    }

    /**
     * A <code>generateKeyPair()</code> invocation entails a 
     *   call to the DH<code>PrivateKey</code> constructor and a 
     *   DH<code>PublicKey</code> constructor.
     *
     * You may want to study the DH standard (pkcs3)
     */ 
    public KeyPair generateKeyPair() {
        DHPrivateKey sk = null;
        DHPublicKey pk = null;
        
        BigInteger x = null;
        BigInteger y = null;
        
        if (!initialized) {
            initialize(DEFAULT_KEY_SIZE, new SecureRandom());
        } 

        try {       
            BigInteger g = paramSpec.getG();
            BigInteger p = paramSpec.getP();
            int l = paramSpec.getL();           
            
            // Generate the private value x
            if (l == 0) {
            	// Default: x has the bit length of p and x < p - 1
                int eps = paramSpec.getP().bitLength();
                BigInteger lim = paramSpec.getP().subtract(BigInteger.ONE);                
                boolean cond = false;
                do {
                    x = new BigInteger(eps, this.certainty, this.random);
                    cond = x.bitLength() < eps || x.compareTo(lim) >= 0;
                } while (cond);
            } else {
                // Security level set: 2^(l-1) <= x < 2^l
                BigInteger mlim = BigInteger.valueOf(2).pow(l-1);
                BigInteger Mlim = BigInteger.valueOf(2).pow(l);
                
                boolean cond = false;
                do {
                    x = new BigInteger(l, this.certainty, this.random);
                    cond = x.bitLength() < l
                            || x.compareTo(mlim) < 0
                            || x.compareTo(Mlim) >= 0;
                } while (cond);
            }           

            // Get y as described: y = g^{x} mod p           
            y = g.modPow(x, p);
            
            sk = new DHPrivateKey(x, paramSpec.getP(), paramSpec.getG());
            pk = new DHPublicKey(y, paramSpec.getP(), paramSpec.getG());
        } catch (Exception e) {
            e.printStackTrace(System.out);
            throw new RuntimeException(e.getMessage());
        }
        
        return new KeyPair(pk, sk); 
    }

}
