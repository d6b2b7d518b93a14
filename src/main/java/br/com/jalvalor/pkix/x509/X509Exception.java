package br.com.jalvalor.pkix.x509;

/**
 * An X.509 object could not be read or built.
 */
public class X509Exception extends Exception {

	public X509Exception(String msg) {
		super(msg);
	}

	public X509Exception(String msg, Throwable cause) {
		super(msg, cause);
	}
}
