/*
 * Keeps, for each EngineType, the provider, algorithm and alias last recorded. The three maps are
 * separate, so setting one leaves the others as they were.
 */
package br.com.jalvalor.jca;

import java.security.Provider;
import java.util.HashMap;
import java.util.Map;

/**
 * The last provider, algorithm and alias found for each engine type.
 */
class Refs {

	private Map providers = new HashMap();
	private Map algs = new HashMap();
	private Map aliases = new HashMap();

	/**
	 * Returns null for a type that was never set; the getters below do the same.
	 */
	Provider getProvider(EngineType type) {
		return (Provider) providers.get(type);
	}

	String getAlg(EngineType type) {
		return (String) algs.get(type);
	}

	String getAlias(EngineType type) {
		return (String) aliases.get(type);
	}

	void setProvider(EngineType type, Provider provider) {
		providers.put(type, provider);
	}

	void setAlg(EngineType type, String alg) {
		algs.put(type, alg);
	}

	void setAlias(EngineType type, String alias) {
		aliases.put(type, alias);
	}
}
