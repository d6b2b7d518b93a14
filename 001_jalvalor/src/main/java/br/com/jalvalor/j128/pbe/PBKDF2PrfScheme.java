/*
 * Keeps a process-wide registry of pseudorandom-function choices for PBKDF2. Each choice is a name
 * paired with an OID string, and the registry indexes it both ways in two static maps. The static
 * block seeds one entry from the PKCS#5 HMAC-with-SHA1 identifier, and further entries come in
 * through register. Every getter reads the same shared maps.
 */
package br.com.jalvalor.j128.pbe;

import br.com.jalvalor.pkcs.pkcs5.asn1.PKCS5v20Constants;

import java.util.HashMap;
import java.util.Map;

public class PBKDF2PrfScheme {

    private static final String ID_HMACWITHSHA1 = PKCS5v20Constants.ID_HMACWITHSHA1.toString();

    /**
     * Both maps must exist before the static block below calls register, and Java's textual
     * initialization order ensures that here.
     */
    static private Map schemesByName = new HashMap();
    static private Map schemesByOid = new HashMap();

    static {
        register(new PBKDF2PrfScheme("HMACwithSHA1", ID_HMACWITHSHA1));
    }

    /**
     * A later scheme with an equal name or OID replaces the earlier one only in the matching map,
     * so the two maps can then disagree.
     */
    public static void register(PBKDF2PrfScheme scheme) {
        schemesByName.put(scheme.getAlgName(), scheme);
        schemesByOid.put(scheme.getOid(), scheme);
    }

    public static PBKDF2PrfScheme getSchemeByName(String name) {
        return (PBKDF2PrfScheme) schemesByName.get(name);
    }

    /**
     * The order of the returned array follows HashMap iteration and is not fixed.
     */
    public static PBKDF2PrfScheme[] getSchemes() {
        PBKDF2PrfScheme[] schemes = new PBKDF2PrfScheme[schemesByName.size()];
        schemesByName.values().toArray(schemes);
        return schemes;
    }
    
    public static PBKDF2PrfScheme getSchemeByOid(String oid) {
        return (PBKDF2PrfScheme) schemesByOid.get(oid);
    }

    public static String[] getSchemeNames() {
        String[] names = new String[schemesByName.size()];
        schemesByName.keySet().toArray(names);
        return names;
    }

    public static String[] getSchemeOids() {
        String[] oids = new String[schemesByOid.size()];
        schemesByOid.keySet().toArray(oids);
        return oids;
    }

    private String name;
    private String oid;

    public PBKDF2PrfScheme(String name, String oid) {
        this.name = name;
        this.oid = oid;
    }

    public String getAlgName() {
        return name;
    }

    public String getOid() {
        return oid;
    }

    public void toString(StringBuffer buf, String indent) {
        buf.append(new StringBuffer()
                .append("[PBKDF2PrfScheme")
                .append(" alg:")
                .append(name)
                .append(" oid:")
                .append(oid)
                .append("]")
                .toString());
    }

    /**
     * Gives text such as "[PBKDF2PrfScheme alg:HMACwithSHA1 oid:<oid>]", with the OID string in
     * place of <oid>.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        toString(buf, "");
        return buf.toString();
    }

}
