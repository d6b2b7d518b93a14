package br.com.jalvalor.pkcs.pkcs11;

/**
 * The return value of a PKCS #11 call and the data that a cipher operation gave.
 */
public class CipherResult {

	private final ReturnValue result;
	private final byte[] data;

	public CipherResult(ReturnValue result, byte[] data) {
		this.result = result;
		this.data = data;
	}

	public ReturnValue getResult() {
		return result;
	}

	public byte[] getData() {
		return data;
	}
}
