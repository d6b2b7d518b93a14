/*
 * Generates DES secret keys for the JCE key-generator interface. The init methods store an
 * optional SecureRandom and fix the key size at 64 bits. engineGenerateKey fills the key bytes
 * randomly, sets a parity bit in each byte, then wraps them in DESSecretKey.
 */
package br.com.jalvalor.j128;

import br.com.jalvalor.license.License;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public class DESKeyGeneratorSpi extends KeyGeneratorSpi {
    private SecureRandom random = null;

    /**
     * Key length in bits; every path that sets it leaves it at 64.
     */
    private int keySize;

    public DESKeyGeneratorSpi() {
        License.checkSDKJava();
        keySize = 64;
    };

    @Override
    public void engineInit(SecureRandom random) {
        License.checkSDKJava();
        if (random != null)
            this.random = random;
        else
            random = new SecureRandom();
        keySize = 64;
    };

    @Override
    public void engineInit(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException {
        throw new InvalidAlgorithmParameterException(
                "AlgorithmParameterSpec is not supported");
    }

    @Override
    public void engineInit(int keysize, SecureRandom random)
            throws InvalidParameterException {
        if (random != null)
            this.random = random;
        else
            random = new SecureRandom();
        // Checked in this order, so sizes below 40 get the small-key message and every other size
        // except 64 gets the DES message.
        if (keysize < 40)
            throw new InvalidParameterException(
                    "small key length - less than 40 bits");
        if (keysize != 64)
            throw new InvalidParameterException(
                    "DES key length must be 64 bits");
        keySize = keysize;
    };

    @Override
    public SecretKey engineGenerateKey() {
        // Rounds bits up to whole bytes, so 64 bits gives 8 bytes.
        byte[] key = new byte[keySize % 8 == 0 ? keySize / 8 : keySize / 8 + 1];
        // Creates a SecureRandom on first use when none was stored by an init call.
        if (random == null)
            random = new SecureRandom();
        random.nextBytes(key);
        fixParityBits(key);
        try {
            return new DESSecretKey(key);
        } catch (InvalidKeyException ike) {
            throw new ProviderException("DES key could not be built", ike);
        }
    };

    // Stores an odd-parity bit in the top bit of every key byte
    private static void fixParityBits(byte[] key) {
        int p;
        for (int i = 0; i < key.length; i++) {
            p = getParity(key[i]);
            key[i] = (byte) ((key[i] & 0x7f) | (p << 7));
        }
    }

    /**
     * Starts at 1 and adds each of the low 7 bits, so the result makes the byte's total bit count
     * odd. For example, 0x03 has two ones, p = 3 & 1 = 1, and the byte becomes 0x83 with three set
     * bits; 0x00 becomes 0x80.
     */
    private static int getParity(int n) {
        n &= 127;
        int p = 1;
        while (n > 0) {
            p += n & 1;
            n >>= 1;
        }
        return p & 1;
    }
}
