/*
 * Fixed triple of cipher name, digest name and IV spec factory for one PBES1 variant. It also
 * yields the single alias under which the variant is registered, for example DES with MD5 gives
 * "PBES1WithMD5AndDES".
 */
package br.com.jalvalor.j128.pbe;

import java.util.HashSet;
import java.util.Set;

/**
 * Defines the SpecFactory to use for each cipher and the digest algorithm to adopt
 */
public class PBES1SchemeAlgSpec {

    private String cipherAlg;
    private String digestAlg;
    private PBES1SchemeCipherSpecFactory specFactory;

    public PBES1SchemeAlgSpec(String cipherAlg, String digestAlg, PBES1SchemeCipherSpecFactory specFactory) {
        this.cipherAlg = cipherAlg;
        this.digestAlg = digestAlg;
        this.specFactory = specFactory;
    }

    public String getCipherAlg() {
        return cipherAlg;
    }

    public String getDigestAlg() {
        return digestAlg;
    }

    public PBES1SchemeCipherSpecFactory getSpecFactory() {
        return specFactory;
    }

    public Set getAliases() {
        // A fresh set is returned on each call.
        Set res = new HashSet();
        res.add("PBES1With" + digestAlg + "And" + cipherAlg);
        return res;
    }

}
