package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

/**
 * Verifies a signature of the data consumed.
 */
public interface SignatureVerifier {

	boolean verify(ByteBufferRef signature) throws DataConsumerException;
}
