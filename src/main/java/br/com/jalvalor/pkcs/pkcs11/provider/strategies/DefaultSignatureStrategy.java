/*
 * Holds the DataConsumer that takes signature input and an optional SignatureVerifier.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.strategies;

import br.com.jalvalor.pkcs.pkcs11.provider.SignatureStrategy;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataConsumer;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.SignatureVerifier;

public class DefaultSignatureStrategy implements SignatureStrategy {
	
	private final DataConsumer frontConsumer;
	private final SignatureVerifier verifier;

	public DefaultSignatureStrategy(DataConsumer frontConsumer) {
		// The one-argument form leaves the verifier null.
		this(frontConsumer, null);
	}
	
	public DefaultSignatureStrategy(DataConsumer frontConsumer, SignatureVerifier verifier) {
		this.frontConsumer = frontConsumer;
		this.verifier = verifier;
	}

	public DataConsumer getFrontConsumer() {
		return frontConsumer;
	}

	public SignatureVerifier getVerifier() {
		return verifier;
	}
}
