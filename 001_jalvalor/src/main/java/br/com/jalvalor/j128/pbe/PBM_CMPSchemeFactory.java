/*
 * Resolves CMP password-based MAC variants from two static tables, one keyed by alias and one by a
 * digest-OID/MAC-OID pair. Both are filled by register and seeded with an HMACwithSHA1 over SHA1
 * spec at class load. createPBMScheme turns an alias into a new PBM_CMPScheme. PBMMacSpi reads the
 * alias set when it registers this factory.
 */
package br.com.jalvalor.j128.pbe;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PBM_CMPSchemeFactory implements PBMSchemeFactory {

    static private Map schemesByAlias = new HashMap();
    static private Map schemesByDigestMacOid = new HashMap();

    public static void register(PBM_CMPSchemeAlgSpec scheme) {
        Iterator it = scheme.getAliases().iterator();
        while (it.hasNext()) {
            schemesByAlias.put(it.next(), scheme);
            // The OID key has the form "digestOid/macOid" and is the same for every alias of one
            // spec, so it is simply rewritten for each alias.
            schemesByDigestMacOid.put(new StringBuffer()
                    .append(scheme.getDigestOid())
                    .append("/")
                    .append(scheme.getMacOid())
                    .toString(), scheme);
        }
    }

    private static PBM_CMPSchemeAlgSpec findByAlias(String alias) {
        return (PBM_CMPSchemeAlgSpec) schemesByAlias.get(alias);
    }

    /**
     * Builds the lookup key the same way, e.g. "1.3.14.3.2.26/1.3.6.1.5.5.8.1.2" for the seeded
     * spec. An unknown pair gives null.
     */
    public static PBM_CMPSchemeAlgSpec getAlgSpec(String digestOid, String macOid) {
        return (PBM_CMPSchemeAlgSpec) schemesByDigestMacOid.get(new StringBuffer()
                .append(digestOid)
                .append("/")
                .append(macOid)
                .toString());
    }

    static {
        // Runs after both maps are initialized, because they are declared above it.
        register(new PBM_CMPSchemeAlgSpec(
                "HMACwithSHA1", 
                "1.3.6.1.5.5.8.1.2", 
                20, 
                "SHA1", 
                "1.3.14.3.2.26"));
    }

    /**
     * Builds a new scheme on each call, and an unknown alias raises PBEException.
     */
    public PBMScheme createPBMScheme(String alias) throws PBEException {
        PBM_CMPSchemeAlgSpec algSpec = findByAlias(alias);
        if (algSpec == null) {
            throw new PBEException(new StringBuffer()
                .append("Alias (")
                .append(alias)
                .append(") not registered in PBM_CMP Scheme factory")
                .toString());
        }
        return new PBM_CMPScheme(algSpec);
    }
    
    public Set getAliasSet() {
        return staticGetAliasSet();
    }
    
    /**
     * Returns the live key view of the table, so later registrations appear in it. Removing from
     * it would remove registrations.
     */
    public static Set staticGetAliasSet() {
        return schemesByAlias.keySet();
    }

}
