/*
 * Creates PBES2 schemes from the PBKDF2 scheme registered for an alias, throwing PBEException when
 * none is registered. Its aliases come from PBKDF2SchemeFactory.
 */
package br.com.jalvalor.j128.pbe;

import java.util.Set;

public class PBES2SchemeFactory implements PBESchemeFactory {

    public PBEScheme createPBEScheme(String alias) throws PBEException {
        PBKDF2Scheme scheme = PBKDF2SchemeFactory.getScheme(alias);
        if (scheme == null) {
            throw new PBEException("Alias (" + alias + ") not registered in PBKDF2 Scheme factory");
        }
        return new PBES2Scheme(scheme);
    }

    public Set getAliasSet() {
        return PBKDF2SchemeFactory.getAliases(1);
    }
}
