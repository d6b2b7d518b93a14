package br.com.jalvalor.pkcs.pkcs11.jcryptoki;

import java.util.HashSet;
import java.util.Set;

import br.com.jalvalor.pkcs.pkcs11.MechanismType;

/**
 * The mechanisms of a token.
 */
public class MechanismSet {

	private final Set mechanisms = new HashSet();
	private final boolean all;

	/**
	 * the set of one mechanism; of every mechanism for ALL_MECHANISMS.
	 */
	public MechanismSet(MechanismType mechanism) {
		all = MechanismType.ALL_MECHANISMS.equals(mechanism);
		mechanisms.add(mechanism);
	}

	MechanismSet(long[] codes) {
		all = false;
		for (int i = 0; i < codes.length; i++)
			mechanisms.add(new MechanismType(codes[i]));
	}

	public boolean hasMechanism(MechanismType mechanism) {
		return all || mechanisms.contains(mechanism);
	}

	public String toString() {
		return "[MechanismSet " + mechanisms + "]";
	}
}
