/*
 * Pairs a standard KeySpec with a KeyAttributes value so that both travel as one KeySpec. Neither
 * value is checked, and each getter returns exactly what the constructor received.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import java.security.spec.KeySpec;

public class PKCS11KeySpec implements KeySpec {

	private KeySpec keySpec;
	private KeyAttributes keyAttributes;
	public PKCS11KeySpec(KeySpec keySpec, KeyAttributes keyAttributes) {
		this.keySpec = keySpec;
		this.keyAttributes = keyAttributes;
	}

	public KeySpec getKeySpec() {
		return keySpec;
	}

	public KeyAttributes getKeyAttributes() {
		return keyAttributes;
	}
}
