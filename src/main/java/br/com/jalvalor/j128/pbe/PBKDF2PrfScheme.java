/*
 * Keeps a static registry of PBKDF2 pseudo-random function schemes, each a pair of algorithm name
 * and OID. Two maps index the schemes, so decoding can look them up by OID and other callers by
 * name. Only HMAC-SHA1 is registered when the class loads; more schemes are added through
 * register.
 */
package br.com.jalvalor.j128.pbe;

import br.com.jalvalor.pkcs.pkcs5.asn1.PKCS5v20Constants;

import java.util.HashMap;
import java.util.Map;

public class PBKDF2PrfScheme {
    private static final String HMAC_SHA1_ALG_NAME = "HMACwithSHA1";
    private static final String HMAC_SHA1_OID =
        PKCS5v20Constants.ID_HMACWITHSHA1.toString();

    private static Map schemesByName = new HashMap();
    private static Map schemesByOid = new HashMap();

    static {
        register(new PBKDF2PrfScheme(HMAC_SHA1_ALG_NAME, HMAC_SHA1_OID));
    }

    /**
     * Writes both maps. A later scheme with the same name or OID replaces the earlier entry in
     * that map, and lookups of unknown keys return null.
     */
    public static void register(PBKDF2PrfScheme scheme) {
        schemesByName.put(scheme.getAlgName(), scheme);
        schemesByOid.put(scheme.getOid(), scheme);
    }

    public static PBKDF2PrfScheme getSchemeByName(String name) {
        return (PBKDF2PrfScheme) schemesByName.get(name);
    }

    /**
     * The array follows HashMap iteration, so its order is unspecified.
     */
    public static PBKDF2PrfScheme[] getSchemes() {
        PBKDF2PrfScheme[] res = new PBKDF2PrfScheme[schemesByName.size()];
       
        schemesByName.values().toArray(res);
        
        return res;
    }
    
    public static PBKDF2PrfScheme getSchemeByOid(String oid) {
        return (PBKDF2PrfScheme) schemesByOid.get(oid);
    }

    public static String[] getSchemeNames() {
        String[] res = new String[schemesByName.size()];
    
        schemesByName.keySet().toArray(res);
        
        return res;
    }
    
    public static String[] getSchemeOids() {
        String[] res = new String[schemesByOid.size()];
    
        schemesByOid.keySet().toArray(res);
        
        return res;
    }
    
    private String algName, oid;

    public PBKDF2PrfScheme(String algName, String oid) {
        this.algName = algName;
        this.oid = oid;
    }

    public String getAlgName() {
        return algName;
    }

    public String getOid() {
        return oid;
    }
    
    /**
     * Appends a one-line form; PBKDF2Scheme calls this to nest the PRF inside its own dump.
     */
    public void toString(StringBuffer sb, String tab) {
        sb.append("[PBKDF2PrfScheme alg:" + algName + " oid:" + oid + "]");
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        toString(sb, "");
        return sb.toString();
    }   
}
