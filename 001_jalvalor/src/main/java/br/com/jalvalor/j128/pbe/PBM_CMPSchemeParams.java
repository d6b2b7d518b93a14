/*
 * Carries one CMP algorithm spec as scheme parameters. It supplies its own factory, which builds a
 * PBM_CMPScheme from that spec whatever alias it is given.
 */
package br.com.jalvalor.j128.pbe;

import java.util.HashSet;
import java.util.Set;

public class PBM_CMPSchemeParams implements PBMSchemeParameters {

    private PBM_CMPSchemeAlgSpec algSpec;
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

    /**
     * Its alias set is a new empty set on each call, so registering it with PBMMacSpi would add no
     * aliases. It is obtained through getPBMSchemeFactory.
     */
    private class Factory implements PBMSchemeFactory {

        final PBM_CMPSchemeParams owner = PBM_CMPSchemeParams.this;
        
        public PBMScheme createPBMScheme(String alias) throws PBEException {
            return new PBM_CMPScheme(owner.algSpec);
        }

        public Set getAliasSet() {
            return new HashSet();
        }
        
    }
}
