package br.com.jalvalor.j128.pbe;

import java.util.Set;

/** This class holds together the scheme by being a wrapper. The point being that the actual algorithm
 * specification and parameters are already encapsulated in the PBKDF2 scheme and factory alone,
 * this factory can be simpler.
 * 
 *
 */
public class PBM_PKCS5SchemeFactory implements PBMSchemeFactory {
	public PBM_PKCS5SchemeFactory() {
		
	}

	/* (non-Javadoc)
	 * @see br.com.jalvalor.j128.pbe.PBMSchemeFactory#createPBMScheme(java.lang.String)
	 */
	public PBMScheme createPBMScheme(String alias) throws PBEException {
		PBKDF2Scheme scheme = PBKDF2SchemeFactory.getScheme(alias);
		
		if (scheme == null) {
			throw new PBEException("Alias (" + alias + ") not registered in PBKDF2 Scheme factory");
		}
		
		return new PBM_PKCS5Scheme(scheme);
	}

	public Set getAliasSet() {
		return PBKDF2SchemeFactory.getAliases(0);
	}

}
