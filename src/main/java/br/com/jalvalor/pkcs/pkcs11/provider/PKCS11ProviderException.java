/*
 * Checked exception for provider failures that can carry a nested cause. The two-argument
 * constructor appends the cause's message to its own. Both printStackTrace overloads print the
 * nested trace first and then this exception's trace.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import java.io.PrintStream;
import java.io.PrintWriter;

public class PKCS11ProviderException extends Exception
{
	private Exception nestedException;
	public PKCS11ProviderException(String msg)
	{
		super(msg);
		this.nestedException = null;				
	}
	
	/**
	 * ex must be non-null, since its message is read while building this message.
	 */
	public PKCS11ProviderException(String msg,Exception ex)
	{
		super(msg+" (nested:"+ex.getMessage()+")");		
		this.nestedException = ex;
	}
	
	public Exception getNestedException()
	{
		return nestedException;
	}
	
	public void printStackTrace(PrintStream ps)
	{
		if (nestedException!=null)
			nestedException.printStackTrace(ps);
		super.printStackTrace(ps);
	}

	public void printStackTrace(PrintWriter pw)
	{
		if (nestedException!=null)
			nestedException.printStackTrace(pw);
		super.printStackTrace(pw);
	}
}
