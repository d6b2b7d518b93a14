package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataConsumer;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.SignatureVerifier;

/**
 * The chain of a signature: where the data goes in and, for a verification,
 * what checks the signature.
 */
public interface SignatureStrategy {

	DataConsumer getFrontConsumer();

	SignatureVerifier getVerifier();
}
