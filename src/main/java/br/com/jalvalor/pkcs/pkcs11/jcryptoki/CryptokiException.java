package br.com.jalvalor.pkcs.pkcs11.jcryptoki;

import br.com.jalvalor.pkcs.pkcs11.ReturnValue;

/**
 * A PKCS #11 call failed; the return value tells why.
 */
public class CryptokiException extends Exception {

	private final ReturnValue returnValue;

	public CryptokiException(String msg) {
		this(msg, null);
	}

	public CryptokiException(String msg, ReturnValue returnValue) {
		super(returnValue == null ? msg : msg + ": " + returnValue);
		this.returnValue = returnValue;
	}

	/**
	 * returns the module's return value, or null when no call failed.
	 */
	public ReturnValue getReturnValue() {
		return returnValue;
	}

	static void check(long rv, String what) throws CryptokiException {
		if (rv != 0)
			throw new CryptokiException(what, new ReturnValue(rv));
	}
}
