/*
 * Block size calculator that returns the size fixed at construction and ignores the parameter
 * spec.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.strategies;

import br.com.jalvalor.pkcs.pkcs11.provider.BlockSizeCalculator;

import java.security.spec.AlgorithmParameterSpec;

public class FixedBlockSizeCalculator implements BlockSizeCalculator {

    private final int blockSize;

    public FixedBlockSizeCalculator(int blockSize) {
        this.blockSize = blockSize;
    }

    public int calcBlockSize (AlgorithmParameterSpec spec) {
        return blockSize;

    }

}
