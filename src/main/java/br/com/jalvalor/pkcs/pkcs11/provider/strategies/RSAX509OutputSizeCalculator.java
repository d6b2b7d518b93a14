/*
 * Estimates RSA_X_509 output length by rounding the input length up to a whole number of key-sized
 * blocks; the running totals are ignored.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.strategies;

import br.com.jalvalor.pkcs.pkcs11.provider.OutputSizeCalculator;

public class RSAX509OutputSizeCalculator implements OutputSizeCalculator {
	private final int keySize;

	public RSAX509OutputSizeCalculator(int keySize) {
		this.keySize = keySize;
	}

	public int getOutputSize(int totalInput, int inputLen, int totalOutput) {
		// keySize must be nonzero. With keySize 128, inputLen 200 gives 256, 256 gives 256 and 0
		// gives 0.
		int d = inputLen / keySize;
		// round up to a whole number of key-sized blocks
		if (inputLen % keySize != 0)
			return (d + 1) * keySize;
		else
			return d * keySize;
	}
}
