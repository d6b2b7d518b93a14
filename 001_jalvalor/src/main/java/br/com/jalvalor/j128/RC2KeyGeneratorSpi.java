/*
 * Generates random RC2 secret keys through the JCA key-generator interface. The init methods
 * record a caller-supplied random source and a bit length: 128 by default, and at least 40 when a
 * size is given. engineGenerateKey rounds that length up to whole bytes, fills them from the
 * random source and wraps them in an RC2SecretKey. The constructor and both supported init methods
 * run the license check first.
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

public class RC2KeyGeneratorSpi extends KeyGeneratorSpi {

    private SecureRandom random;
    /**
     * Length of generated keys in bits. Only the size-taking init changes it from 128.
     */
    private int keySize;

    public RC2KeyGeneratorSpi() {
        License.checkSDKJava();

        random = null;
        keySize = 128;
    }

    public void engineInit(SecureRandom random) {
        License.checkSDKJava();

        if (random != null) {
            this.random = random;
        } else {
            new SecureRandom();
        }
        keySize = 128;
    }

    public void engineInit(AlgorithmParameterSpec params,
                           SecureRandom random) throws InvalidAlgorithmParameterException {
        // Parameter specs are always refused, so callers must initialise with a size or a random
        // source.
        throw new InvalidAlgorithmParameterException("AlgorithmParameterSpec is not supported");
    }

    public void engineInit(int keySize,
                           SecureRandom random)
            throws InvalidParameterException {
        License.checkSDKJava();

        if (random != null) {
            this.random = random;
        } else {
            new SecureRandom();
        }

        // Only a lower bound is enforced here. Any length of 40 bits or more is stored as given.
        if (keySize < 40) {
            throw new InvalidParameterException("small key length - less than 40 bits");
        }
        this.keySize = keySize;
    }

    /**
     * Bit lengths that are not a multiple of 8 round up to whole bytes. For example, 41 bits gives
     * 41/8+1 = 6 bytes, and 128 bits gives 16 bytes.
     */
    public SecretKey engineGenerateKey() {

        // Key length in bytes, rounded up from the bit length
        byte[] keyBytes = new byte[((keySize % 8) == 0) ? keySize / 8 : (keySize / 8 + 1)];

        // Fill the key
        if (random == null) {
            // Created lazily when no init call supplied a random source, so generating without
            // init still works.
            random = new SecureRandom();
        }
        random.nextBytes(keyBytes);

        try {
            return new RC2SecretKey(keyBytes);
        } catch (InvalidKeyException e) {
            // If RC2SecretKey rejects the bytes, the caller receives null instead of an exception.
            return null;
        }
    }
}
