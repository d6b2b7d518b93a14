/*
 * Checked exception for PBE failures, which can wrap a cause whose message is appended.
 */
package br.com.jalvalor.j128.pbe;

public class PBEException extends Exception {

    public PBEException(String msg) {
        super(msg);
    }

    public PBEException(String msg, Exception nestedException) {
        super(msg + " (nested message:" + nestedException.getMessage() + ")", nestedException);
    }
}
