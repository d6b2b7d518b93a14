/*
 * Holds one PKCS#12 password-based MAC variant: the MAC and digest algorithm names, and the key
 * size and digest input size handed to PKCS12KDF. It also builds the alias the variant is
 * registered under.
 */
package br.com.jalvalor.j128.pbe;

import java.util.HashSet;
import java.util.Set;

public class PBM_PKCS12SchemeAlgSpec {

    private String macAlg;
    private String digestAlg;
    private int mdInputSize;
    private int keySize;
    
    /**
     * The arguments take keySize before mdInputSize, the reverse of the field order. Both are
     * ints, so swapping them still compiles but changes the derived key.
     */
    public PBM_PKCS12SchemeAlgSpec(String macAlg, String digestAlg, int keySize, int mdInputSize) {
        this.macAlg = macAlg;
        this.digestAlg = digestAlg;
        this.keySize = keySize;
        this.mdInputSize = mdInputSize;
    }

    public String getMacAlg() {
        return macAlg;
    }

    public String getDigestAlg() {
        return digestAlg;
    }

    /**
     * Returns a new one-element set on each call, e.g. "PBM-PKCS12WithSHA1AndHMACwithSHA1" for
     * digest SHA1 with MAC HMACwithSHA1.
     */
    public Set getAliases() {
        Set aliases = new HashSet();
        aliases.add(new StringBuffer()
                .append(PBM_PKCS12Scheme.PBM_PKCS12_ALG_PREFIX)
                .append("With")
                .append(digestAlg)
                .append("And")
                .append(macAlg)
                .toString());
        return aliases;
    }

    public int getMdInputSize() {
        return mdInputSize;
    }

    public int getKeySize() {
        return keySize;
    }
}
