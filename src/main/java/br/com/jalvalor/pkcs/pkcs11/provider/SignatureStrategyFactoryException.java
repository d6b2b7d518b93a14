/*
 * A checked exception that carries a message and, optionally, the exception that caused it.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

public class SignatureStrategyFactoryException extends Exception {
    public SignatureStrategyFactoryException(String msg) {
        super(msg);
    }

    public SignatureStrategyFactoryException(String msg, Exception e) {
        super(msg,e);
    }
}
