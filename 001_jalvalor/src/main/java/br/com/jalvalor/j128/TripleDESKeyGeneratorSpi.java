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
 * <p>The service provider interface for the <code>KeyGenerator</code> class.
 * This class provides the interface of Triple DES key generator for Triple DES algorithm.
 * The minimum key size is 40 bit. The default key size is 192 bit</p>
 *
 */
public class TripleDESKeyGeneratorSpi extends KeyGeneratorSpi {
    private SecureRandom random;
    private int keySize;

    /**
     * Constructor of the class
     */
    public TripleDESKeyGeneratorSpi() {
        License.checkSDKJava();
        random = null;
        keySize = 24 * 8;
    }

    /**
     * Engine initialization with a SecureRandom source of random data
     * 
     * @param   SecureRandom    the SecureRandom source of random data
     *
     */
    public void engineInit(SecureRandom RSRandom) {
        License.checkSDKJava();
        // get random data
        if (RSRandom != null) {
            random = RSRandom;
        } else {
            random = new SecureRandom();
        }

        // define default key size as 192 bit for Triple DES
        keySize = 24 * 8;
    }

    /**
     * Engine initialization with a AlgorithmParameterSpec instance and a SecureRandom source of random data
     * 
     * @param AlgorithmParameterSpec    the set of algorithm-specific parameters
     * @param SecureRandom    the SecureRandom source of random data
     * @throws InvalidAlgorithmParameterException    thrown if AlgorithmParameterSpec not supported
     */
    public void engineInit(AlgorithmParameterSpec RAlgParamSpec, SecureRandom RSRandom) throws InvalidAlgorithmParameterException {
        throw new InvalidAlgorithmParameterException("AlgorithmParameterSpec is not supported");
    }
        
    /**
     * Engine initialization with a key size and a SecureRandom source of random data
     * 
     * @param int    the size of the key in bits
     * @param SecureRandom    the SecureRandom source of random data
     * @throws InvalidParameterException    thrown if key size is less than 40 
     */
    public void engineInit(int RIKeySize, SecureRandom RSRandom) throws InvalidParameterException {
        License.checkSDKJava();
        // get random data
        if (RSRandom != null) {
            random = RSRandom;
        } else {
            random = new SecureRandom();
        }

        // define key size
        if (RIKeySize < 40) {
            throw new InvalidParameterException("small key length - less than 40 bits");
        }
        keySize = RIKeySize == 168 ? 192 : (RIKeySize == 112 ? 128 : RIKeySize);
    }

    /**
     * Generates a new secret key
     * 
     * @return the new SecretKey
     */
    public SecretKey engineGenerateKey() {
        // define the key
        byte[] lKey = new byte[((keySize % 8) == 0) ? (keySize / 8) : ((keySize / 8) + 1)];

        // generate randomnumber
        if (random == null) {
            random = new SecureRandom();
        }
        random.nextBytes(lKey);
        
        // adjust odd parity for each key byte
        adjustParity(lKey);

        try {
            return new TripleDESSecretKey(lKey);
        } catch (InvalidKeyException e) {
            return null;
        }
    }

    /**
     * Adjust odd parity for each key byte
     * 
     * @param byte[]    the key
     */
    private static void adjustParity(byte[] RBKey) {
        for (int i = 0; i < RBKey.length; i++) {
            int lBitParity = parityBit(RBKey[i]);

            // set the bit parity
            RBKey[i] = (byte) ((RBKey[i] & (byte) 0x7F) | (byte) (lBitParity << 7));
        }
    }

    /**
     * Gets the value of the parity bit for the input parameter
     * 
     * @param int    the value to check
     * @return the bit (0 or 1) that gives the byte odd parity when placed in its highest bit
     */
    private static int parityBit(int RIByte) {
        int lCount = 0;
        for (int i = 0; i < 7; i++) {
            if (((RIByte & 0xFF) >> i & 0x01) == 1) {
                lCount++;
            }
        }
        lCount++;
        return (lCount & 0x01);
    }
}
