/*
 * A DataConsumerException subtype that carries a message and, optionally, a cause.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

public class TransformException extends DataConsumerException {
	public TransformException(String msg) {
		super(msg);
	}
	public TransformException(String msg, Exception e) {
		super(msg, e);
	}
}
