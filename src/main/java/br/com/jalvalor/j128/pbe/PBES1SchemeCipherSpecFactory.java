package br.com.jalvalor.j128.pbe;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Creates the cipher's parameter spec from the IV that the PBES1 scheme derives.
 */
public interface PBES1SchemeCipherSpecFactory {

	AlgorithmParameterSpec createSpec(byte[] iv);
}
