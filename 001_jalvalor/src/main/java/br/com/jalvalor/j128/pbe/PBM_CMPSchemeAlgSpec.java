/*
 * Holds one CMP password-based MAC variant: the MAC and digest algorithm names with their OID
 * strings, and the MAC key size. It also builds the alias string under which the variant is looked
 * up.
 */
package br.com.jalvalor.j128.pbe;

import java.util.HashSet;
import java.util.Set;

public class PBM_CMPSchemeAlgSpec {

    private String macAlg;
    private String macOid;
    private String digestAlg;
    private String digestOid;
    /**
     * Passed unchanged to CMPKDF.generateKey as the requested key length.
     */
    private int macKeySize;

    /**
     * The arguments come in this order: MAC name and OID, key size, then digest name and OID.
     */
    public PBM_CMPSchemeAlgSpec(String macAlg, String macOid, int macKeySize, String digestAlg, String digestOid) {
        this.macAlg = macAlg;
        this.macOid = macOid;
        this.digestAlg = digestAlg;
        this.digestOid = digestOid;
        this.macKeySize = macKeySize;
    }

    public String getMacAlg() {
        return macAlg;
    }

    public String getMacOid() {
        return macOid;
    }

    public String getDigestAlg() {
        return digestAlg;
    }

    public String getDigestOid() {
        return digestOid;
    }

    public int getMacKeySize() {
        return macKeySize;
    }

    /**
     * Returns a new one-element set on each call. For MAC "HMACwithSHA1" and digest "SHA1", the
     * alias is "PBM_CMPWithSHA1AndHMACwithSHA1".
     */
    public Set getAliases() {
        Set aliases = new HashSet();
        aliases.add(new StringBuffer()
                .append(PBM_CMPScheme.PBM_CMP_ALG_PREFIX)
                .append("With")
                .append(digestAlg)
                .append("And")
                .append(macAlg)
                .toString());
        return aliases;
    }
}
