package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataConsumer;

/**
 * Class representing the result of a chain factory operation.
 */
public class CipherChainFactoryResult {
	/**
	 * First link in the chain where data should be fed as they come.
	 */
	public final DataConsumer consumer;

	/**
	 * Calculates the output size of this chain.
	 */
	public final OutputSizeCalculator outputSizeCalculator;

	/**
	 * Block size of this chain.
	 */
	public final int blockSize;

	/**
	 * Initialization vector of this chain, or null.
	 */
	public final byte[] iv;
	
	/**
	 * Standard constructor.
	 */
	public CipherChainFactoryResult (
		DataConsumer consumer, 
		OutputSizeCalculator outputSizeCalculator, 
		int blockSize) {
		this(consumer, outputSizeCalculator, blockSize, null);
	}

	/**
	 * Standard constructor, with IV.
	 */
	public CipherChainFactoryResult (
		DataConsumer consumer, 
		OutputSizeCalculator outputSizeCalculator, 
		int blockSize,
		byte[] iv) {
		this.consumer = consumer;
		this.outputSizeCalculator = outputSizeCalculator;
		this.blockSize = blockSize;
		this.iv = iv;
	}
}
