/*
 * Keeps a static registry mapping alias strings to PBE_PKCS12SchemeAlgSpec entries and creates
 * PBE_PKCS12Scheme objects by alias. The static block fills the registry with SHA1-based
 * TripleDES, DESede, RC2 and RC4 variants. Each entry is keyed by the names its spec returns from
 * getAliases, and register stays public so further entries can be added later.
 */
package br.com.jalvalor.j128.pbe;

import java.security.spec.AlgorithmParameterSpec;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

public class PBE_PKCS12SchemeFactory implements PBESchemeFactory {
	private static final String RC2_128_ALG_NAME = "RC2-128";
	private static final String RC2_40_ALG_NAME = "RC2-40";
	private static final int RC2_IV_SIZE = 8;
	private static final String RC4_128_ALG_NAME = "RC4-128";
	private static final String RC4_40_ALG_NAME = "RC4-40";
	private static final String TRIPLE_DES_ALG_NAME = "TripleDES";
	private static final int TRIPLE_DES_KEY_SIZE = 24;
	private static final int TRIPLE_DES_IV_SIZE = 8;
	private static final String SHA1_ALG_NAME = "SHA1";
	/**
	 * This is the SHA1 input block size in bytes, passed to the key derivation as mdInputSize.
	 */
	private static final int SHA1_INPUT_SIZE = 64;
	private static Map algSpecs = new HashMap();
	static {
		// A plain IV spec is enough for TripleDES. The same factory instance is shared by the
		// TripleDES and DESede entries.
		PBE_PKCS12SchemeCipherSpecFactory specFactory = new PBE_PKCS12SchemeCipherSpecFactory() {
			public AlgorithmParameterSpec createSpec(byte[] iv) {
				return new IvParameterSpec(iv);
			}
		};
		register(new PBE_PKCS12SchemeAlgSpec(TRIPLE_DES_ALG_NAME, SHA1_ALG_NAME, TRIPLE_DES_KEY_SIZE, SHA1_INPUT_SIZE, specFactory, TRIPLE_DES_IV_SIZE));
		register(new PBE_PKCS12SchemeAlgSpec("DESede", SHA1_ALG_NAME, TRIPLE_DES_KEY_SIZE, SHA1_INPUT_SIZE, specFactory, TRIPLE_DES_IV_SIZE, "PBE"));
		// An RC2 spec carries the effective key bits as well as the IV. Here 40 bits goes with the
		// 5-byte key registered just below.
		specFactory = new PBE_PKCS12SchemeCipherSpecFactory() {
			public AlgorithmParameterSpec createSpec(byte[] iv) {
				return new RC2ParameterSpec(40, iv);
			}
		};
		register(new PBE_PKCS12SchemeAlgSpec(RC2_40_ALG_NAME, SHA1_ALG_NAME, 5, SHA1_INPUT_SIZE, specFactory, RC2_IV_SIZE));
		// This RC2 spec gives 128 effective bits, matching the 16-byte key below.
		specFactory = new PBE_PKCS12SchemeCipherSpecFactory() {
			public AlgorithmParameterSpec createSpec(byte[] iv) {
				return new RC2ParameterSpec(128, iv);
			}
		};
		register(new PBE_PKCS12SchemeAlgSpec(RC2_128_ALG_NAME, SHA1_ALG_NAME, 16, SHA1_INPUT_SIZE, specFactory, RC2_IV_SIZE));
		// The RC4 entries use the four-argument constructor, so they have no IV, and createCipher
		// requests plain RC4 with no mode or padding.
		register(new PBE_PKCS12SchemeAlgSpec(RC4_40_ALG_NAME, SHA1_ALG_NAME, 5, SHA1_INPUT_SIZE));
		register(new PBE_PKCS12SchemeAlgSpec(RC4_128_ALG_NAME, SHA1_ALG_NAME, 16, SHA1_INPUT_SIZE));
	}
	/**
	 * Each alias maps to the whole spec. Registering an alias that already exists replaces the
	 * earlier spec.
	 */
	public static void register(PBE_PKCS12SchemeAlgSpec algSpec) {
		Set s = algSpec.getAliases();
		Iterator i = s.iterator();
		while (i.hasNext()) {
			algSpecs.put(i.next(), algSpec);
		}
	}
	private static PBE_PKCS12SchemeAlgSpec getAlgSpec(String alias) {
		return (PBE_PKCS12SchemeAlgSpec)algSpecs.get(alias);
	}
	/**
	 * Lookup is by exact alias string, for example "PBE-PKCS12WithSHA1AndRC4-128". Every call
	 * returns a new scheme object over the shared spec.
	 */
	public PBEScheme createPBEScheme(String alias) throws PBEException {
		PBE_PKCS12SchemeAlgSpec algSpec = getAlgSpec(alias);
		if (algSpec == null) {
			throw new PBEException("Alias (" + alias + ") not registered in PBE_PKCS12 Scheme factory");
		}
		return new PBE_PKCS12Scheme(algSpec);
	}
	/**
	 * Returns the HashMap's key set view, so aliases registered later also show up in it.
	 */
	public static Set staticGetAliasSet() {
		return algSpecs.keySet();
	}
	public Set getAliasSet() {
		return staticGetAliasSet();
	}
}
