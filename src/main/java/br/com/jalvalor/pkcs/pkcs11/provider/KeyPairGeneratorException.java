/*
 * Runtime exception holding a message and, in the second constructor, the exception that caused
 * it.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

public class KeyPairGeneratorException extends RuntimeException {

	public KeyPairGeneratorException(String message) {
		super(message);
	}

	public KeyPairGeneratorException(String message, Exception e) {
		super(message, e);
	}

}
