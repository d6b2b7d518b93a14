/*
 * Exposes password-based MAC algorithms through the StructuredMacSpi base. A static table maps
 * alias strings to scheme factories and is filled at class load with the PKCS#5, PKCS#12 and CMP
 * factories. createEngineInformation publishes the base name "PBM" with every alias then in the
 * table. For each instance, engineInit picks a factory, asks it for a PBMScheme and derives a
 * javax.crypto.Mac from the key's password, the salt and the iteration count. Later update, reset
 * and doFinal calls are forwarded to that Mac.
 */
package br.com.jalvalor.j128.pbe;

import br.com.jalvalor.j128.provider.DefaultEngineInformation;
import br.com.jalvalor.j128.provider.EngineInformation;
import br.com.jalvalor.j128.provider.EngineNameSpec;
import br.com.jalvalor.j128.provider.StructuredMacSpi;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.PBEParameterSpec;

import org.apache.log4j.Category;

public class PBMMacSpi extends StructuredMacSpi {

    public static final String PBM_MAC_BASE_NAME = "PBM";

    private static final Category LOG = Category.getInstance(PBMMacSpi.class.getName());

    /**
     * The table is shared by all instances and threads. It is declared above the static block so
     * it exists before register first runs.
     */
    private static final Map factoriesByAlias = new HashMap();

    /**
     * Maps each alias the factory reports to that factory. An alias already present is
     * overwritten, so the factory registered last wins.
     */
    public static void register(PBMSchemeFactory schemeFactory) {
        Iterator it = schemeFactory.getAliasSet().iterator();
        while (it.hasNext()) {
            String alias = (String) it.next();
            LOG.debug(new StringBuffer()
                    .append("register ")
                    .append(alias)
                    .append("->")
                    .append(schemeFactory.getClass().getName())
                    .toString());
            factoriesByAlias.put(alias, schemeFactory);
        }
    }

    public static PBMSchemeFactory getSchemeFactory(String alias) {
        return (PBMSchemeFactory) factoriesByAlias.get(alias);
    }

    public static String[] getAliases() {
        Set aliases = factoriesByAlias.keySet();
        String[] aliasArray = new String[aliases.size()];
        aliases.toArray(aliasArray);
        return aliasArray;
    }

    static {
        register(new PBM_PKCS5SchemeFactory());
        register(new PBM_PKCS12SchemeFactory());
        register(new PBM_CMPSchemeFactory());
    }

    /**
     * Reads the alias list at call time, so aliases registered after this call are missing from
     * the returned information.
     */
    public static EngineInformation createEngineInformation() {
        EngineNameSpec nameSpec = new EngineNameSpec(PBM_MAC_BASE_NAME, getAliases());
        DefaultEngineInformation ei = new DefaultEngineInformation(PBMMacSpi.class, nameSpec);
        LOG.debug(new StringBuffer()
                .append("createEngineInformation():")
                .append(ei)
                .toString());
        return ei;
    }

    private PBMScheme pbmScheme;
    /**
     * Stays null until engineInit succeeds, so calling any other engine method earlier throws
     * NullPointerException.
     */
    private Mac mac;

    public PBMMacSpi() {
        LOG.debug("PBMacSpi instantiated");
    }

    public int engineGetMacLength() {
        return mac.getMacLength();
    }

    public void engineInit(Key key, AlgorithmParameterSpec params)
        throws InvalidKeyException, InvalidAlgorithmParameterException {
        
        // The alias is needed even when the spec brings its own factory, because createPBMScheme
        // still receives it.
        String alias = getAlias();

        // A null spec is reported as a key error, and a spec of any other type as a parameter
        // error.
        if (params == null) {
            throw new InvalidKeyException("Error: a parameter spec must be specified");
        } else if (!(params instanceof PBEParameterSpec)) {
            throw new InvalidAlgorithmParameterException("AlgorithmParameterSpec must be PBMParameterSpec");
        }
        PBEParameterSpec pbeSpec = (PBEParameterSpec) params;

        PBMSchemeParameters schemeParams = null;
        try {
            PBMSchemeFactory factory = null;
            // A J128PBMParameterSpec carries scheme parameters with their own factory, so the
            // alias table is skipped. Otherwise schemeParams stays null and reaches createMac as
            // null.
            if (params instanceof J128PBMParameterSpec) {
                schemeParams = ((J128PBMParameterSpec)pbeSpec).getSchemeParams();
                factory = schemeParams.getPBMSchemeFactory();
            } else {
                factory = getSchemeFactory(alias);
                if (factory == null) {
                    throw new InvalidKeyException(new StringBuffer()
                            .append("No PBM Scheme factory registered for alias (")
                            .append(alias)
                            .append(")")
                            .toString());
                }
            }
            // A PBEException from the factory is logged and rethrown as
            // InvalidAlgorithmParameterException.
            pbmScheme = factory.createPBMScheme(alias);
        } catch (PBEException e) {
            LOG.error("Error creating PBM Scheme", e);
            throw new InvalidAlgorithmParameterException(new StringBuffer()
                    .append("Erro creating PBM scheme:")
                    .append(e)
                    .toString());
        }

        // Each scheme encodes the password its own way before key derivation.
        byte[] password = pbmScheme.extractPassword(key);

        byte[] salt = pbeSpec.getSalt();
        int iterationCount = pbeSpec.getIterationCount();

        try {
            mac = pbmScheme.createMac(password, salt, iterationCount, schemeParams);
        } catch (PBEException e) {
            throw new InvalidAlgorithmParameterException(new StringBuffer()
                    .append("Error creating mac:")
                    .append(e)
                    .toString());
        }
    }

    public void engineReset() {
        mac.reset();
    }

    public void engineUpdate(byte input) {
        mac.update(input);
    }

    public void engineUpdate(byte[] input, int offset, int len) {
        mac.update(input, offset, len);
    }

    public byte[] engineDoFinal() {
        return mac.doFinal();
    }

}
