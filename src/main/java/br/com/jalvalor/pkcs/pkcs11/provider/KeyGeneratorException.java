/*
 * Unchecked exception that carries a message and, optionally, the underlying exception as its
 * cause.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

public class KeyGeneratorException extends RuntimeException {

	public KeyGeneratorException(String message) {
		super(message);
	}

	public KeyGeneratorException(String message, Exception e) {
		super(message, e);
	}

}
