/*
 * Builds a KeyWrapStrategy for a wrapping key handle on the token of a TokenContext; the overloads
 * take no parameters, an AlgorithmParameterSpec or AlgorithmParameters, and any failure is
 * reported as KeyWrapStrategyFactoryException.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import java.security.AlgorithmParameters;
import java.security.spec.AlgorithmParameterSpec;

import br.com.jalvalor.pkcs.pkcs11.Handle;

/**
 * Creates the key wrap strategy of a wrapping key.
 */
public interface KeyWrapStrategyFactory {

	KeyWrapStrategy createKeyWrapStrategy(TokenContext context, Handle key) throws KeyWrapStrategyFactoryException;

	KeyWrapStrategy createKeyWrapStrategy(TokenContext context, Handle key, AlgorithmParameterSpec params)
			throws KeyWrapStrategyFactoryException;

	KeyWrapStrategy createKeyWrapStrategy(TokenContext context, Handle key, AlgorithmParameters params)
			throws KeyWrapStrategyFactoryException;
}
