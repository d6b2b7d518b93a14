/*
 * Builds, for one cipher operation on a token, the chain of data consumers that ends in the given
 * endConsumer. The three createChain overloads differ in how parameters come: none, an
 * AlgorithmParameterSpec, or AlgorithmParameters; mode and keyType are plain ints, and toString
 * appends a description to sb indented by tab.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import java.security.AlgorithmParameters;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import br.com.jalvalor.pkcs.pkcs11.Handle;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataConsumer;

/**
 * Builds the chain of data consumers of a cipher operation on a token.
 */
public interface CipherChainFactory {

	CipherChainFactoryResult createChain(TokenContext context, DataConsumer endConsumer, int mode, Handle key,
			int keyType, SecureRandom secureRandom) throws ChainFactoryException;

	CipherChainFactoryResult createChain(TokenContext context, DataConsumer endConsumer, int mode, Handle key,
			int keyType, AlgorithmParameterSpec paramSpec, SecureRandom secureRandom) throws ChainFactoryException;

	CipherChainFactoryResult createChain(TokenContext context, DataConsumer endConsumer, int mode, Handle key,
			int keyType, AlgorithmParameters params, SecureRandom secureRandom) throws ChainFactoryException;

	void toString(StringBuffer sb, String tab);
}
