/*
 * Estimates the output length of a block-wise RSA PKCS#1 operation. It counts input blocks,
 * rounding a partial block up, and multiplies by the per-block output size.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.strategies;

import br.com.jalvalor.pkcs.pkcs11.provider.OutputSizeCalculator;

public class RSAPKCSOutputSizeCalculator implements OutputSizeCalculator {
    private final int inputSize;

    private final int outputSize;

    public RSAPKCSOutputSizeCalculator(int keySize, boolean encrypt) {
        inputSize = encrypt ? keySize - 11 : keySize;
        outputSize = encrypt ? keySize : keySize - 11;
    }

    public int getOutputSize(int totalInput, int inputLen, int totalOutput) {
        // Example: an encrypt calculator with keySize 128 gets inputLen 200. 200 / 117 = 1 with
        // remainder 83, so d is 2 and the result is 256.
        int d = inputLen / inputSize;
        // if should not divide, some bytes are buffered
        if (inputLen % inputSize != 0) {
            d++;
        }
        return d * outputSize;
    }
}
