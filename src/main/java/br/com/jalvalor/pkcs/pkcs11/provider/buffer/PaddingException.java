/*
 * Data consumer exception type for padding failures.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

public class PaddingException extends DataConsumerException {
	public PaddingException(String msg) {
		super(msg);
	}
	public PaddingException(String msg, Exception e) {
		super(msg, e);
	}
}
