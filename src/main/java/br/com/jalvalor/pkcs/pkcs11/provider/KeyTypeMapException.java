package br.com.jalvalor.pkcs.pkcs11.provider;

/**
 * Exception thrown by {@link KeyTypeMap} methods.
 */
public class KeyTypeMapException extends Exception {

	public KeyTypeMapException(String message) {
		super(message);
	}

	public KeyTypeMapException(String message, Exception e) {
		super(message, e);
	}

}
