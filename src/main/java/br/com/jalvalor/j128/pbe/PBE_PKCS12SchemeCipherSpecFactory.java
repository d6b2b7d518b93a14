package br.com.jalvalor.j128.pbe;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Creates the cipher's parameter spec from the IV that the PKCS#12 scheme derives.
 */
public interface PBE_PKCS12SchemeCipherSpecFactory {

	AlgorithmParameterSpec createSpec(byte[] iv);
}
