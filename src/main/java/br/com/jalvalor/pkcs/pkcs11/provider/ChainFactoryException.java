package br.com.jalvalor.pkcs.pkcs11.provider;

/**
 * Exception thrown by the chain factories to signal abnormal situations.
 */
public class ChainFactoryException extends Exception {
	
	public ChainFactoryException(String message) { super(message); }
		
	public ChainFactoryException(String message, Exception e) { super(message, e); }
		
}
