/*
 * Generates random RC2 keys, holding a SecureRandom and a bit length that engineInit sets and
 * engineGenerateKey turns into a byte count.
 */
package br.com.jalvalor.j128;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public class RC2KeyGeneratorSpi extends KeyGeneratorSpi {
    private SecureRandom random;
    private int keySize;

    public RC2KeyGeneratorSpi() {
        br.com.jalvalor.license.License.checkSDKJava();
        random = null;
        keySize = 128;
    }

    /**
     * Creates the secure random number generator
     */
    public void engineInit(SecureRandom random) {
        br.com.jalvalor.license.License.checkSDKJava();

        if (random != null) {
            this.random = random;
        } else this.random = new SecureRandom();
        // This form always restores the 128-bit default, undoing any earlier size choice.
        this.keySize = 128;
    }

    /**
     * This operation always throws an InvalidAlgorithmParameterException,
     * the RC2 Key Generator doesn´t support AlgorithmParameterSpec
     */
    public void engineInit(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException {
        throw new InvalidAlgorithmParameterException("AlgorithmParameterSpec is not supported");
    }

    /**
     * Creates the secure random number generator and define the
     * key size in bits
     */
    public void engineInit(int keysize, SecureRandom random)
            throws InvalidParameterException {
        br.com.jalvalor.license.License.checkSDKJava();

        if (random != null) {
            this.random = random;
        } else this.random = new SecureRandom();

        // Only a lower bound is enforced, and random has already been replaced even when the size
        // is rejected.
        if (keysize < 40) {
            throw new InvalidParameterException("small key length - less than 40 bits");
        } else this.keySize = keysize;
    }

    /**
     * Generate and return a RC2 key
     */
    public SecretKey engineGenerateKey() {
        // The byte count is bits divided by 8, rounded up: 128 gives 16, 41 gives 6, and the
        // 40-bit minimum gives 5, the smallest length RC2SecretKey accepts.
        byte[] key = new byte[(keySize % 8 == 0) ? (keySize / 8) : (keySize / 8 + 1)];
        // Covers generation before any engineInit call.
        if (random == null) random = new SecureRandom();
        random.nextBytes(key);
        try {
            return new RC2SecretKey(key); 
        } catch (InvalidKeyException ike) {
            // Every key size accepted here gives at least 5 non-null bytes, which meets the
            // constructor's checks.
            return null;
        }
    }
}
