/*
 * Reports a token as usable only when it is present and offers at least one of the given
 * mechanisms; an empty array always yields false.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.strategies;

import br.com.jalvalor.pkcs.pkcs11.MechanismType;
import br.com.jalvalor.pkcs.pkcs11.provider.StatusVerifier;
import br.com.jalvalor.pkcs.pkcs11.provider.TokenContext;

public class SimpleStatusVerifier implements StatusVerifier {
	private final MechanismType[] mecs;

	public SimpleStatusVerifier(MechanismType type) {
		// A single mechanism is wrapped in a one-element array so both constructors share
		// getStatus.
		this(new MechanismType[] { type });
	}

	public SimpleStatusVerifier(MechanismType[] mecs) {
		this.mecs = mecs;
	}

	public boolean getStatus(TokenContext tokenContext) {
		// An absent token returns false before any mechanism is queried.
		if (!tokenContext.isPresent())
			return false;
		for (int i = 0; i < mecs.length; i++) {
			if (tokenContext.hasMechanism(mecs[i]))
				return true;
		}
		return false;
	}

}
