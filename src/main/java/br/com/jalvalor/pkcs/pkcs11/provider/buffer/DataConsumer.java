package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

/**
 * A stage of a data chain: takes data in, and finishes on flush.
 */
public interface DataConsumer {

	void consume(ByteBufferRef buf) throws DataConsumerException;

	void flush() throws DataConsumerException;
}
