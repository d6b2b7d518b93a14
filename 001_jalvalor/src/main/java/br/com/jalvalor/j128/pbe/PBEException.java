/*
 * Checked exception for PBE scheme and parameter failures; the two-argument constructor appends
 * the nested exception's text to the message, so it shows even when only getMessage is printed.
 */
package br.com.jalvalor.j128.pbe;

import java.io.PrintStream;
import java.io.PrintWriter;

public class PBEException extends Exception {
	private Exception nestedException;
	
	public PBEException(String msg) {
		super(msg);
	}

	public PBEException(String msg,Exception nested) {
		super(msg + " (nested message:" + nested + ")");
	}

	public void printStackTrace(PrintStream ps) {
		if (nestedException != null) {
			ps.println("nested exception:");
			nestedException.printStackTrace(ps);
		}
		super.printStackTrace(ps);
	}

	public void printStackTrace(PrintWriter pw) {
		if (nestedException != null) {
			pw.println("nested exception:");
			nestedException.printStackTrace(pw);
		}
		super.printStackTrace(pw);
	}
	
	public void printStackTrace() {
		// Routes to the PrintStream overload so both stream-based paths share one body.
		printStackTrace(System.err);
	}
}
