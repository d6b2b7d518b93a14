/*
 * Prepares one key pair generation with the mechanism from getMechanism: each createParams
 * overload fills the private and public templates and returns the mechanism parameter bytes, from
 * a key size or from an AlgorithmParameterSpec, and may use the CryptokiFunctions given. Bad input
 * is reported as InvalidAlgorithmParameterException.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;

import br.com.jalvalor.pkcs.pkcs11.CryptokiFunctions;
import br.com.jalvalor.pkcs.pkcs11.MechanismType;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;

/**
 * Fills the templates and mechanism parameters of a key pair generation.
 */
public interface KeyPairGeneratorStrategy {

	MechanismType getMechanism();

	String getAlgorithm();

	byte[] createParams(int keySize, TemplateAttributeMap privMap, TemplateAttributeMap pubMap, CryptokiFunctions func)
			throws InvalidAlgorithmParameterException;

	byte[] createParams(AlgorithmParameterSpec spec, TemplateAttributeMap privMap, TemplateAttributeMap pubMap,
			CryptokiFunctions func) throws InvalidAlgorithmParameterException;

	void toString(StringBuffer sb, String tab);
}
