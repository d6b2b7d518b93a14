/*
 * Checked exception carrying a message and, optionally, the exception that caused it.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

public class ParamsTranslatorException extends Exception
{
	public ParamsTranslatorException(String msg)
	{
		super(msg);
	}

	public ParamsTranslatorException(String msg,Exception e)
	{
		super(msg,e);
	}

}
