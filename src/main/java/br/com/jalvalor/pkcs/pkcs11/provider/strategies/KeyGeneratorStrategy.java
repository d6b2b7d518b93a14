/*
 * Prepares one secret key generation with the mechanism from getMechanism: each createParams
 * overload fills the key template and returns the mechanism parameter bytes, from a key size or
 * from an AlgorithmParameterSpec, and bad input raises InvalidAlgorithmParameterException.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.strategies;

import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;

import br.com.jalvalor.pkcs.pkcs11.CryptokiFunctions;
import br.com.jalvalor.pkcs.pkcs11.MechanismType;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;

/**
 * Fills the template and mechanism parameters of a key generation.
 */
public interface KeyGeneratorStrategy {

	MechanismType getMechanism();

	String getAlgorithm();

	byte[] createParams(int keySize, TemplateAttributeMap map, CryptokiFunctions func)
			throws InvalidAlgorithmParameterException;

	byte[] createParams(AlgorithmParameterSpec spec, TemplateAttributeMap map, CryptokiFunctions func)
			throws InvalidAlgorithmParameterException;

	void toString(StringBuffer sb, String tab);
}
