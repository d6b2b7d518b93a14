/*
 * Implements a JCE MAC engine for password-based MACs by forwarding every operation to an inner
 * Mac built in engineInit. A static alias-to-factory map, filled with three default factories when
 * the class loads, selects a PBMSchemeFactory. That factory yields a PBMScheme, which extracts the
 * password from the key and builds and keys the inner Mac. engineInit must run before the other
 * engine methods, because until then the inner Mac field is null.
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
    /** base name for PBM macs */
	public static final String PBM_MAC_BASE_NAME = "PBM";
	
	private static final Category cat = Category.getInstance(PBMMacSpi.class.getName());

	/**
	 * Maps alias to factory; it is static, so registrations affect every instance.
	 */
	private static final Map schemeFactories = new HashMap();

	static {
		// register default schemes
		register(new PBM_PKCS5SchemeFactory());
		register(new PBM_PKCS12SchemeFactory());
		register(new PBM_CMPSchemeFactory());
	}

	/**
	 * Registers a PBM scheme factory for each of its aliases
	 * 
	 * @param factory
	 *            the factory
	 */
	public static void register(PBMSchemeFactory factory) {
		Set s = factory.getAliasSet();

		Iterator i = s.iterator();
		while (i.hasNext()) {
			String alias = (String) i.next();
			cat.debug("register " + alias + "->" + factory.getClass().getName());
			// put overwrites, so for an alias offered by several factories the last one registered
			// wins; for the defaults, CMP beats PKCS12, which beats PKCS5.
			schemeFactories.put(alias, factory);
		}
	}

	/**
	 * Gets the factory associated to an alias
	 * 
	 * @param alias
	 *            the alias
	 * @return a factory or null, if none
	 */
	public static PBMSchemeFactory getSchemeFactory(String alias) {
		return (PBMSchemeFactory) schemeFactories.get(alias);
	}

	/**
	 * Gets aliases for supported schemes
	 * 
	 * @return the aliases
	 */
	public static String[] getAliases() {
		// The array is built fresh on each call, so aliases registered later do not appear in a
		// name spec already created from it.
		Set s = schemeFactories.keySet();

		String[] aliases = new String[s.size()];
		s.toArray(aliases);

		return aliases;
	}

	/**
	 * Creates an EngineInformation for registering this engine
	 * 
	 * @return the EngineInformation
	 */
	public static EngineInformation createEngineInformation() {
		EngineNameSpec nameSpec = new EngineNameSpec(PBM_MAC_BASE_NAME, getAliases());
		EngineInformation ei = new DefaultEngineInformation(PBMMacSpi.class, nameSpec);

		cat.debug("createEngineInformation():" + ei);

		return ei;
	}

	private Mac mac;
	private PBMScheme scheme;

	public PBMMacSpi() {
		super();

		cat.debug("PBMacSpi instantiated");
	}
	
    /*
	 * @see javax.crypto.MacSpi#engineGetMacLength()
	 */
	public int engineGetMacLength() {
		return mac.getMacLength();
	}

	/*
	 * @see javax.crypto.MacSpi#engineInit(java.security.Key,
	 * java.security.spec.AlgorithmParameterSpec)
	 */
    public void engineInit(Key key, AlgorithmParameterSpec paramSpec) throws InvalidKeyException,
            InvalidAlgorithmParameterException {

        String alias = getAlias();
        if (paramSpec == null) {
            throw new InvalidKeyException("Error: a parameter spec must be specified");
        }

        if (!(paramSpec instanceof PBEParameterSpec)) {
            throw new InvalidAlgorithmParameterException("AlgorithmParameterSpec must be PBMParameterSpec");
        }

        PBEParameterSpec pbeSpec = (PBEParameterSpec) paramSpec;

        PBMSchemeFactory schemeFactory = null;
        PBMSchemeParameters params = null;
        try {
            // A J128PBMParameterSpec carries its own factory in its scheme params and bypasses the
            // alias registry. Any other PBEParameterSpec is resolved by alias and leaves params
            // null for createMac.
            if (pbeSpec instanceof J128PBMParameterSpec) {
                params = ((J128PBMParameterSpec) pbeSpec).getSchemeParams();
                schemeFactory = params.getPBMSchemeFactory();
            } else {
                schemeFactory = getSchemeFactory(alias);
                if (schemeFactory == null) {
                    throw new InvalidKeyException("No PBM Scheme factory registered for alias (" + alias + ")");
                }
            }

            // The alias is passed to the factory on both paths.
            scheme = schemeFactory.createPBMScheme(alias);
        } catch (PBEException e) {
            cat.error("Error creating PBM Scheme", e);

            throw new InvalidAlgorithmParameterException("Erro creating PBM scheme:" + e);
        }

        // The scheme decides how the key yields password bytes.
        byte[] password = scheme.extractPassword(key);

        // get PBE parameter values
        byte[] salt = pbeSpec.getSalt();
        int iterationCount = pbeSpec.getIterationCount();

        try {
            // Salt and iteration count always come from the spec, while the scheme-specific params
            // may be null as noted above.
            mac = scheme.createMac(password, salt, iterationCount, params);
        } catch (PBEException e) {
            throw new InvalidAlgorithmParameterException("Error creating mac:" + e);
        }
    }

    /*
	 * @see javax.crypto.MacSpi#engineReset()
	 */
	public void engineReset() {
		// The engine methods forward directly to the inner Mac built in engineInit.
		mac.reset();
	}

	/*
	 * @see javax.crypto.MacSpi#engineUpdate(byte)
	 */
	public void engineUpdate(byte b) {
		mac.update(b);
	}

	/*
	 * @see javax.crypto.MacSpi#engineUpdate(byte[], int, int)
	 */
	public void engineUpdate(byte[] data, int offset, int len) {
		mac.update(data, offset, len);
	}

	/*
	 * @see javax.crypto.MacSpi#engineDoFinal()
	 */
	public byte[] engineDoFinal() {
		return mac.doFinal();
	}
}
