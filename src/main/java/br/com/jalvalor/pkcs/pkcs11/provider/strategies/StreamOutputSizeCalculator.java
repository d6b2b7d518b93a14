/*
 * Output size is the input seen so far minus the output already produced; the current chunk size
 * is ignored.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.strategies;

import br.com.jalvalor.pkcs.pkcs11.provider.OutputSizeCalculator;

public class StreamOutputSizeCalculator implements OutputSizeCalculator {
	public int getOutputSize(int totalInput, int inputSize, int totalOutput) {
		return totalInput - totalOutput;
	}
}
