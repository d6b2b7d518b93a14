/*
 * Data consumer exception type for a too-short data buffer.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

public class ShortDataBufferException extends DataConsumerException {

	public ShortDataBufferException(String msg) {
		super(msg);
	}

	public ShortDataBufferException(String msg, Exception e) {
		super(msg, e);
	}

}
