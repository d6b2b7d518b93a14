package br.com.jalvalor.pkcs.pkcs11;

/**
 * The return value of a PKCS #11 call and the wrapped key.
 */
public class WrapKeyResult {

	private final ReturnValue result;
	private final byte[] data;

	public WrapKeyResult(ReturnValue result, byte[] data) {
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
