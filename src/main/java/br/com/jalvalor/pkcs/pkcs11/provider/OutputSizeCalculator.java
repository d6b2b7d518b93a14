package br.com.jalvalor.pkcs.pkcs11.provider;

/**
 * Tells how much output a cipher gives for more input.
 */
public interface OutputSizeCalculator {

	int getOutputSize(int totalInput, int inputSize, int totalOutput);
}
