package br.com.jalvalor.j128.pbe;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Tells the size of the key that PBKDF2 derives for an engine.
 */
public interface PBKDF2KeySizeCalculator {

	/**
	 * returns the key size, in bytes, for the engine's spec (which may be null).
	 */
	int getKeySize(AlgorithmParameterSpec engineSpec);

	void toString(StringBuffer sb, String tab);
}
