package br.com.jalvalor.pkcs.pkcs11.provider;

import java.security.spec.AlgorithmParameterSpec;

import br.com.jalvalor.pkcs.pkcs11.MechanismType;

/**
 * Tells the length of a MAC for its parameters.
 */
public interface MacLengthCalculator {

	int getMacLength(MechanismType mec, AlgorithmParameterSpec spec);
}
