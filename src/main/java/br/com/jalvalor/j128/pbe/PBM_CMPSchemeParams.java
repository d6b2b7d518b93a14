/*
 * Wraps one PBM_CMPSchemeAlgSpec as scheme parameters and hands out a single factory per instance
 * whose schemes are all built from that spec.
 */
package br.com.jalvalor.j128.pbe;

import java.util.HashSet;
import java.util.Set;

/**
 * Default PBM_CMPScheme parameters.
 * 
 */
public class PBM_CMPSchemeParams implements PBMSchemeParameters {
	private PBM_CMPSchemeAlgSpec algSpec;
	
	private class Factory implements PBMSchemeFactory {
		public PBMScheme createPBMScheme(String alias) throws PBEException {
			// Each call builds a new PBM_CMPScheme from the enclosing instance's algSpec, whatever
			// alias is passed.
			return new PBM_CMPScheme(algSpec);
		}
		public Set getAliasSet() {
			// A new empty set is returned on each call.
			return new HashSet();
		}
	}
	
	/**
	 * Created once per parameters object and returned by every getPBMSchemeFactory call.
	 */
	private Factory factory = new Factory();
	
	public PBM_CMPSchemeParams(PBM_CMPSchemeAlgSpec algSpec) {
		this.algSpec = algSpec;
	}
	
	public PBM_CMPSchemeAlgSpec getAlgSpec() {
		return algSpec;
	}

	public PBMSchemeFactory getPBMSchemeFactory() {
		return factory;
	}
}
