/*
 * Predicts how many output bytes are still to come for block processing, with or without padding.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

public class SimpleOutputSizeCalculator implements OutputSizeCalculator {
    private boolean padding;
    private int blockSize;

    public SimpleOutputSizeCalculator(int blockSize, boolean padding) {
        this.blockSize = blockSize;
        this.padding = padding;
    }

    /**
     * d is the input not yet output, and inputSize is not used. With padding, d rounds up to the
     * next full block, and a full extra block is added when d is already aligned: block 8 gives 13
     * to 16 and 16 to 24. With padding on, blockSize must be nonzero.
     */
    public int getOutputSize(int totalInputSize, int inputSize, int totalOutputSize) {
        int d = totalInputSize-totalOutputSize;
        if (!padding)
            return d;
        int fragmentSize = d % blockSize;
        if (fragmentSize == 0)
            return d+blockSize;
        else {
            int padSize = blockSize-fragmentSize;
            return d+padSize;
        }
    }    
}
