package br.com.jalvalor.j128.pbe;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PBKDF2SchemeFactory {
    private static Map schemes = createSchemes();

    private static Map createSchemes() {
        Map schemes = new HashMap();

        PBKDF2PrfScheme[] prfs = PBKDF2PrfScheme.getSchemes();
        PBKDF2EngineScheme[] engines = PBKDF2EngineScheme.getSchemes();

        for (int i = 0; i < prfs.length; i++) {
            for (int n = 0; n < engines.length; n++) {
                PBKDF2Scheme scheme = new PBKDF2Scheme(prfs[i], engines[n]);
                schemes.put(scheme.getAlias(), scheme);
            }
        }

        return schemes;
    }
    
    /**
     * Returns a scheme assigned to alias
     *
     * @param alias
     *            the alias
     * @return the assigned scheme or null, if none
     */
    public static PBKDF2Scheme getScheme(String alias) {
        return (PBKDF2Scheme) schemes.get(alias);
    }

    public static PBKDF2Scheme getScheme(String prfOid, String engineOid) {
        PBKDF2PrfScheme prfScheme = PBKDF2PrfScheme.getSchemeByOid(prfOid);
        PBKDF2EngineScheme engineScheme = PBKDF2EngineScheme
                .getSchemeByOid(engineOid);

        if (prfScheme != null && engineScheme != null) {
            return new PBKDF2Scheme(prfScheme, engineScheme);
        } else {
            return null;
        }
    }

    /**
     * Returns XxxWithYyyy aliases for all schemes of type type, plus the type name
     *
     * @param type
     *            the type
     * @return aliases of all schemes of type type
     */
    public static Set getAliases(int type) {
        Set res = new HashSet();

        Iterator i = schemes.values().iterator();
        while (i.hasNext()) {
            PBKDF2Scheme scheme = (PBKDF2Scheme) i.next();

            if (scheme.getEngineScheme().getType() == type) {
                res.add(scheme.getAlias());
            }
        }
        
        res.add(PBKDF2EngineScheme.typeName[type]);

        return res;
    }

    /**
     * Gets a set with all schemes aliases and the type names
     *
     * @return a set of strings
     */
    public static Set getAliases() {
        Set res = new HashSet(schemes.keySet());
        
        res.add(PBKDF2EngineScheme.typeName[1]);
        res.add(PBKDF2EngineScheme.typeName[0]);

        return res;
    }
}
