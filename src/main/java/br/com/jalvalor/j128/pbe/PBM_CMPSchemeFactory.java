package br.com.jalvalor.j128.pbe;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * PBM_CMP scheme factory. Responsible for for holding together all aliases and
 * algorithm specs for the PBM-CMP scheme. It is also responsible for the
 * creating the PBM_CMP scheme objects themselves.
 * 
 */
public class PBM_CMPSchemeFactory implements PBMSchemeFactory {
	private static final String HMAC_SHA1_ALG_NAME = "HMACwithSHA1";
	private static final String SHA1_ALG_NAME = "SHA1";
	private static final String SHA1_OID = "1.3.14.3.2.26";
	private static final int DEFAULT_HMAC_SHA1_KEY_SIZE = 20;

	private static final String HMAC_SHA1_OID = "1.3.6.1.5.5.8.1.2";
	
	private static Map algSpecs = new HashMap();
	private static Map algByOid = new HashMap();
	
	static {
		//
		// Register default PBM algorithm specs
		//
		register(new PBM_CMPSchemeAlgSpec(
		    HMAC_SHA1_ALG_NAME,
		    HMAC_SHA1_OID,
		    DEFAULT_HMAC_SHA1_KEY_SIZE,
		    SHA1_ALG_NAME,
		    SHA1_OID
		));
	}
	
	/**
	 * Registers a new algorithm specification.
	 * 
	 * @param algSpec
	 */
	public static void register(PBM_CMPSchemeAlgSpec algSpec) {
		Set aliases = algSpec.getAliases();

		for (Iterator it = aliases.iterator(); it.hasNext();) {
			algSpecs.put(it.next(), algSpec);
			algByOid.put(algSpec.getDigestOid() + "/" + algSpec.getMacOid(), algSpec);
		}
	}
	
	private static PBM_CMPSchemeAlgSpec getAlgSpec(String alias) {
		return (PBM_CMPSchemeAlgSpec) algSpecs.get(alias);
	}
	
	/**
	 * Looks up a registered algorithm spec by its digest and MAC OIDs.
	 */
	public static PBM_CMPSchemeAlgSpec getAlgSpec(String digestOid, String macOid) {
		return (PBM_CMPSchemeAlgSpec)algByOid.get(digestOid + "/" + macOid);
	}

	/* (non-Javadoc)
	 * @see br.com.jalvalor.j128.pbe.PBMSchemeFactory#createPBMScheme(java.lang.String)
	 */
	public PBMScheme createPBMScheme(String alias) throws PBEException {
		PBM_CMPSchemeAlgSpec algSpec = getAlgSpec(alias);
		
		if (algSpec == null) {
			throw new PBEException("Alias (" + alias + ") not registered in PBM_CMP Scheme factory");
		}
		
		return new PBM_CMPScheme(algSpec);
	}
	
	public Set getAliasSet() {
		return staticGetAliasSet();
	}
	
	public static Set staticGetAliasSet() {
		return algSpecs.keySet();
	}
}
