package br.com.jalvalor.pkcs.pkcs11.jcryptoki;

/**
 * The slot holds no token.
 */
public class TokenNotPresentException extends Exception {

	public TokenNotPresentException(String msg) {
		super(msg);
	}
}
