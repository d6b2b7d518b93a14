package br.com.jalvalor.j128.pbe;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/** This class holds together the algorithm specification and in general all related information to
 * the PKCS #12 PBMAC scheme. It is also responsible for handing out a scheme itself.
 * 
 *
 */
public class PBM_PKCS12SchemeFactory implements PBMSchemeFactory {
	private static final String SHA1_ALG_NAME = "SHA1";
	private static final String HMAC_SHA1_ALG_NAME = "HMACwithSHA1";
	private static final int HMAC_SHA1_KEY_SIZE = 20;
	private static final int SHA1_INPUT_SIZE = 64;
	
	private static Map algSpecs = new HashMap();
	
	static {
		register(new PBM_PKCS12SchemeAlgSpec(
		    HMAC_SHA1_ALG_NAME,
		    SHA1_ALG_NAME,
		    HMAC_SHA1_KEY_SIZE,
		    SHA1_INPUT_SIZE
		));
	}
	
	public static void register(PBM_PKCS12SchemeAlgSpec algSpec) {
		Set aliases = algSpec.getAliases();

		for (Iterator it = aliases.iterator(); it.hasNext();) {
			algSpecs.put(it.next(), algSpec);
		}
	}
	
	private static PBM_PKCS12SchemeAlgSpec getAlgSpec(String alias) {
		return (PBM_PKCS12SchemeAlgSpec) algSpecs.get(alias);
	}

	/* (non-Javadoc)
	 * @see br.com.jalvalor.j128.pbe.PBMSchemeFactory#createPBMScheme(java.lang.String)
	 */
	public PBMScheme createPBMScheme(String alias) throws PBEException {
		PBM_PKCS12SchemeAlgSpec algSpec = getAlgSpec(alias);
		
		if (algSpec == null) {
			throw new PBEException("Alias (" + alias + ") not registered in PBM_PKCS12 Scheme factory");
		}
		
		return new PBM_PKCS12Scheme(algSpec);
	}

	public Set getAliasSet() {
		return algSpecs.keySet();
	}

}
