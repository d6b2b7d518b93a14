/*
 * Checked exception raised anywhere in the data-consumer chain, optionally wrapping an underlying
 * exception whose message is appended to its own.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import java.io.PrintStream;
import java.io.PrintWriter;

public class DataConsumerException extends Exception {
	private Exception nestedException;
	
	public DataConsumerException(
		String message
	) {
		super( message );
	}
	
	public DataConsumerException(
		String message,
		Exception ex
	) {
		// ex must be non-null, because its message is read here.
		super( message + " (nested message: " + ex.getMessage() + ")" );
		this.nestedException = ex;
	}
	
	/**
	 * Prints the wrapped trace first, then this exception's trace.
	 */
	public void printStackTrace(
		PrintStream s
	) {
		if ( this.nestedException != null ) {
			this.nestedException.printStackTrace( s );
		}
		super.printStackTrace( s );
	}
	
	public void printStackTrace(
		PrintWriter s
	) {
		if ( this.nestedException != null ) {
			this.nestedException.printStackTrace( s );
		}
		super.printStackTrace( s );
	}
	
}
