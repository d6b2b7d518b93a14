/*
 * Creates the consumer chains of one signature algorithm on a token: the sign strategies take a
 * private key, a SecureRandom and an endConsumer at the end of the chain, while the verify
 * strategies take only a public key. Each side has an overload with an AlgorithmParameterSpec;
 * failures raise SignatureStrategyFactoryException, and toString appends a description indented by
 * tab.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataConsumer;

/**
 * Creates the signing and verifying chains of a signature algorithm.
 */
public interface SignatureStrategyFactory {

	SignatureStrategy createSignStrategy(TokenContext context, PrivateKey privateKey, SecureRandom random,
			DataConsumer endConsumer) throws SignatureStrategyFactoryException;

	SignatureStrategy createSignStrategy(TokenContext context, PrivateKey privateKey, SecureRandom random,
			AlgorithmParameterSpec params, DataConsumer endConsumer) throws SignatureStrategyFactoryException;

	SignatureStrategy createVerifyStrategy(TokenContext context, PublicKey publicKey)
			throws SignatureStrategyFactoryException;

	SignatureStrategy createVerifyStrategy(TokenContext context, PublicKey publicKey, AlgorithmParameterSpec params)
			throws SignatureStrategyFactoryException;

	void toString(StringBuffer sb, String tab);
}
