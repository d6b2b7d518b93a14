package br.com.jalvalor.pkcs.pkcs11;

/**
 * The return value of C_GenerateKeyPair and the handles of the keys it made.
 */
public class GenerateKeyPairResult {

	private final ReturnValue result;
	private final Handle publicKeyHandle;
	private final Handle privateKeyHandle;

	public GenerateKeyPairResult(ReturnValue result, Handle publicKeyHandle, Handle privateKeyHandle) {
		this.result = result;
		this.publicKeyHandle = publicKeyHandle;
		this.privateKeyHandle = privateKeyHandle;
	}

	public ReturnValue getResult() {
		return result;
	}

	public Handle getPublicKeyHandle() {
		return publicKeyHandle;
	}

	public Handle getPrivateKeyHandle() {
		return privateKeyHandle;
	}
}
