package br.com.jalvalor.pkcs.pkcs11.provider;

/**
 * Tells whether an engine can work with a token.
 */
public interface StatusVerifier {

	boolean getStatus(TokenContext tokenContext);
}
