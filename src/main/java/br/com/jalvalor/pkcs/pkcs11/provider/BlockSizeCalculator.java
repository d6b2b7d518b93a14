package br.com.jalvalor.pkcs.pkcs11.provider;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Tells the block size of a cipher for its parameters.
 */
public interface BlockSizeCalculator {

	int calcBlockSize(AlgorithmParameterSpec spec);
}
