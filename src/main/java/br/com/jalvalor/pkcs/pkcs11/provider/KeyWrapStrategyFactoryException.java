/*
 * Checked exception raised when a key-wrap strategy cannot be built, with or without an underlying
 * cause.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

public class KeyWrapStrategyFactoryException extends Exception {

	public KeyWrapStrategyFactoryException(String msg)
	{
		super(msg);
		
	}
	
	public KeyWrapStrategyFactoryException(String msg, Exception e)
	{
		super(msg, e);
	}
	
}
