/*
 * Checked error of the consumer chain. The PKCS#11 consumers attach the token's ReturnValue with
 * setRv, and it stays null otherwise. The wrapping constructor appends the cause's message to its
 * own.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import br.com.jalvalor.pkcs.pkcs11.ReturnValue;

public class DataConsumerException  extends Exception {
	private ReturnValue rv;

	public DataConsumerException(String msg) {
		super(msg);
	}

	public DataConsumerException(String msg, Exception e) {
		super(msg + " (nested message: " + e.getMessage() + ")", e);
	}

	public ReturnValue getRv() {
		return rv;
	}

	public void setRv(ReturnValue rv) {
		this.rv = rv;
	}
}
