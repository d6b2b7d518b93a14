/*
 * Checked exception for failures while building a signature strategy, optionally carrying the
 * exception that caused it.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import java.io.PrintStream;
import java.io.PrintWriter;

public class SignatureStrategyFactoryException extends Exception {
	/**
	 * Not passed to the superclass, so getCause does not return it; it appears only through the
	 * printStackTrace overrides.
	 */
	private final Exception nestedException;
	
	public SignatureStrategyFactoryException(
		String message
	) {
		super(message);
		this.nestedException = null;
	}
	
	public SignatureStrategyFactoryException(
		String message,
		Exception nestedException
	) {
		super(message);
		this.nestedException = nestedException;
	}
	
	/**
	 * Prints the nested trace first, then this exception's trace; Throwable.printStackTrace()
	 * routes through this overload, so the no-argument form behaves the same way.
	 */
	public void printStackTrace(
		PrintStream s
	) {
		if (nestedException != null) {
			nestedException.printStackTrace(s);
		}
		super.printStackTrace(s);
	}
		
	public void printStackTrace(
		PrintWriter s
	) {
		if (nestedException != null) {
			nestedException.printStackTrace(s);
		}
		super.printStackTrace(s);
	}
}
