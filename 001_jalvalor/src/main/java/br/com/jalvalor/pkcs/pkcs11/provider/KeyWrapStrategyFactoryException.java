/*
 * Checked exception raised when a key wrap strategy cannot be built, optionally wrapping the
 * exception behind it.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Produced when a key wrap strategy cannot be instantiated.
 * <P>
 */
public class KeyWrapStrategyFactoryException extends Exception {

    /**
     * Stored only here and not given to the superclass, so getCause does not return it.
     */
    private final Exception nestedException;

    public KeyWrapStrategyFactoryException(String msg) {
        super(msg);
        nestedException = null;
    }

    public KeyWrapStrategyFactoryException(String msg, Exception e) {
        super(msg);
        nestedException = e;
    }

    /**
     * Each overload writes the nested exception's trace before this one's, so the root failure
     * appears first.
     */
    public void printStackTrace(PrintStream ps) {
        if (nestedException != null) {
            nestedException.printStackTrace(ps);
        }
        super.printStackTrace(ps);
    }

    public void printStackTrace(PrintWriter pw) {
        if (nestedException != null) {
            nestedException.printStackTrace(pw);
        }
        super.printStackTrace(pw);
    }
}
