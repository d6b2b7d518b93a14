/*
 * Implements PBKDF2KeySizeCalculator by returning the key size given at construction, ignoring the
 * spec argument, even when it is null.
 */
package br.com.jalvalor.j128.pbe;

import java.security.spec.AlgorithmParameterSpec;

public class PBKDF2FixedKeySizeCalculator implements PBKDF2KeySizeCalculator {
	private int keySize;
	public PBKDF2FixedKeySizeCalculator(int keySize) {
		this.keySize = keySize;
	}
	public int getKeySize(AlgorithmParameterSpec engineSpec) {
		return keySize;
	}
	public void toString(StringBuffer sb, String tab) {
		sb.append("[Fixed size key:" + keySize + "]");
	}
}
