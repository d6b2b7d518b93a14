/*
 * Checked exception for a failed key wrap or unwrap, optionally carrying a nested exception.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Produced when a key is not correctly wrapped.
 * <P>
 */
public class KeyWrapException extends Exception {

    /**
     * Kept in its own field, not passed to the superclass as a cause.
     */
    private final Exception nestedException;

    public KeyWrapException(String msg) {
        super(msg);
        nestedException = null;
    }

    public KeyWrapException(String msg, Exception e) {
        super(msg);
        nestedException = e;
    }

    /**
     * Both printStackTrace overloads print the nested trace first, then this exception's trace.
     */
    public void printStackTrace(PrintStream ps) {
        if (nestedException != null) {
            nestedException.printStackTrace(ps);
        }
        super.printStackTrace(ps);
    }

    public void printStackTrace(PrintWriter ps) {
        if (nestedException != null) {
            nestedException.printStackTrace(ps);
        }
        super.printStackTrace(ps);
    }
}
