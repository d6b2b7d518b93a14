package br.com.jalvalor.pkcs.pkcs11;

/**
 * The return value of a PKCS #11 call and the handle of the key it made.
 */
public class GenerateKeyResult {

	private final ReturnValue result;
	private final Handle keyHandle;

	public GenerateKeyResult(ReturnValue result, Handle keyHandle) {
		this.result = result;
		this.keyHandle = keyHandle;
	}

	public ReturnValue getResult() {
		return result;
	}

	public Handle getKeyHandle() {
		return keyHandle;
	}
}
