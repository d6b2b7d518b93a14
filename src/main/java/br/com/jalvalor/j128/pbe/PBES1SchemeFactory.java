/*
 * Keeps a static registry of six PBES1 variants, DES and RC2-64 each paired with MD2, MD5 and
 * SHA1, keyed by the alias each alg spec reports. It turns an alias into a PBES1Scheme bound to
 * that spec. The registry is filled when the class loads and is shared by every instance.
 */
package br.com.jalvalor.j128.pbe;

import java.security.spec.AlgorithmParameterSpec;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

/**
 * factory for PBES1 scheme
 */
public class PBES1SchemeFactory implements PBESchemeFactory {

    // algorithm names for encryption/decryption
    private static final String RC2_64_ALG_NAME = "RC2-64";
    private static final String DES_ALG_NAME = "DES";

    // digest algorithm names
    private static final String MD2_ALG_NAME = "MD2";
    private static final String MD5_ALG_NAME = "MD5";
    private static final String SHA1_ALG_NAME = "SHA1";

    // algorithm specs by alias
    private static Map algSpecs = new HashMap();

    static {
        // DES needs only the IV, so the 8 derived IV bytes are wrapped in an IvParameterSpec.
        PBES1SchemeCipherSpecFactory specFactory = new PBES1SchemeCipherSpecFactory() {
            public AlgorithmParameterSpec createSpec(byte[] iv) {
                return new IvParameterSpec(iv);
            }
        };

        register(new PBES1SchemeAlgSpec(DES_ALG_NAME, MD2_ALG_NAME, specFactory));
        register(new PBES1SchemeAlgSpec(DES_ALG_NAME, MD5_ALG_NAME, specFactory));
        register(new PBES1SchemeAlgSpec(DES_ALG_NAME, SHA1_ALG_NAME, specFactory));

        // RC2 also takes an effective key size, and 64 bits matches the 8-byte key that
        // PBES1Scheme derives.
        specFactory = new PBES1SchemeCipherSpecFactory() {
            public AlgorithmParameterSpec createSpec(byte[] iv) {
                return new RC2ParameterSpec(64, iv);
            }
        };

        register(new PBES1SchemeAlgSpec(RC2_64_ALG_NAME, MD2_ALG_NAME, specFactory));
        register(new PBES1SchemeAlgSpec(RC2_64_ALG_NAME, MD5_ALG_NAME, specFactory));
        register(new PBES1SchemeAlgSpec(RC2_64_ALG_NAME, SHA1_ALG_NAME, specFactory));

    }

    /**
     * A spec whose alias is already present replaces the earlier one.
     */
    public static void register(PBES1SchemeAlgSpec algSpec) {
        Set s = algSpec.getAliases();
        Iterator i = s.iterator();
        while (i.hasNext()) {
            algSpecs.put(i.next(), algSpec);
        }
    }

    public static PBES1SchemeAlgSpec getAlgSpec(String alias) {
        return (PBES1SchemeAlgSpec) algSpecs.get(alias);
    }

    /**
     * An unknown alias raises PBEException rather than returning null.
     */
    public PBEScheme createPBEScheme(String alias) throws PBEException {
        PBES1SchemeAlgSpec algSpec = getAlgSpec(alias);
        if (algSpec == null) {
            throw new PBEException("Alias (" + alias + ") not registered in PBES1 Scheme factory");
        }
        return new PBES1Scheme(algSpec);
    }

    /**
     * Returns the registry's live key set view, not a copy, so later registrations show through
     * it.
     */
    public static Set staticGetAliasSet() {
        return algSpecs.keySet();
    }

    public Set getAliasSet() {
        return staticGetAliasSet();
    }
}
