/*
 * Maps aliases to PKCS#12 MAC specs in a static table and builds a new PBM_PKCS12Scheme for a
 * known alias. At class load the table is seeded with HMACwithSHA1 over SHA1, with key size 20 and
 * digest input size 64. PBMMacSpi reads this table's aliases when it registers the factory.
 */
package br.com.jalvalor.j128.pbe;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PBM_PKCS12SchemeFactory implements PBMSchemeFactory {

    static private Map schemesByAlias = new HashMap();

    /**
     * An alias already present is replaced by the new spec.
     */
    public static void register(PBM_PKCS12SchemeAlgSpec scheme) {
        Iterator it = scheme.getAliases().iterator();
        while (it.hasNext()) {
            schemesByAlias.put(it.next(), scheme);
        }
    }

    private static PBM_PKCS12SchemeAlgSpec findByAlias(String alias) {
        return (PBM_PKCS12SchemeAlgSpec) schemesByAlias.get(alias);
    }

    static {
        register(new PBM_PKCS12SchemeAlgSpec(
                "HMACwithSHA1",
                "SHA1",
                20,
                64));
    }

    /**
     * An unknown alias raises PBEException rather than returning null.
     */
    public PBMScheme createPBMScheme(String alias) throws PBEException {
        PBM_PKCS12SchemeAlgSpec algSpec = findByAlias(alias);
        if (algSpec == null) {
            throw new PBEException(new StringBuffer()
                    .append("Alias (")
                    .append(alias)
                    .append(") not registered in PBM_PKCS12 Scheme factory")
                    .toString());
        }
        return new PBM_PKCS12Scheme(algSpec);
    }

    /**
     * Returns the live key view of the shared table, so removing from it removes registrations.
     */
    public Set getAliasSet() {
        return schemesByAlias.keySet();
    }

}
