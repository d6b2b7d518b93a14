package br.com.jalvalor.pkcs.pkcs11.provider;

/**
 * Exception thrown by the key wrapping methods.
 */
public class KeyWrapException extends Exception {
	
	public KeyWrapException(String message) { super(message); }

	public KeyWrapException(String message, Exception e) { super(message, e); }
	
}
