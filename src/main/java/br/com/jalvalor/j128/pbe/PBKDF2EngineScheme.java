/*
 * Keeps a static catalog of the engines that PBKDF2-derived keys are used with, either PBES2
 * ciphers or a password-based MAC. Each entry is indexed by algorithm name and, when it has one,
 * by ASN.1 OID string. Each entry records its type, its parameter spec class, and a calculator
 * that gives the key length in bytes for a given parameter spec. The static block registers seven
 * entries, and register stays public so more can be added later.
 */
package br.com.jalvalor.j128.pbe;

import br.com.jalvalor.pkcs.pkcs5.asn1.PKCS5v20Constants;

import java.security.spec.AlgorithmParameterSpec;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

public class PBKDF2EngineScheme {
	public static final int PBMAC = 0;
	public static final int PBE = 1;
	/**
	 * Indexed by the type constants, so PBMAC (0) maps to "PBM_PKCS5" and PBE (1) maps to "PBES2".
	 * A type outside 0 to 1 makes getTypeName and toString throw.
	 */
	static final String[] typeName = { "PBM_PKCS5", "PBES2" };
	public static final String RC2_ALG_NAME = "RC2";
	public static final String RC2_OID = PKCS5v20Constants.RC2CBC.toString();
	public static final String RC2_40_ALG_NAME = "RC2-40";
	public static final String RC2_64_ALG_NAME = "RC2-64";
	public static final String RC2_128_ALG_NAME = "RC2-128";
	/**
	 * This is the RC2 key length in bytes used when no RC2 spec is supplied.
	 */
	public static final int RC2_DEFAULT_KEY_SIZE = 32;
	public static final String DES_ALG_NAME = "DES";
	public static final String DES_OID = PKCS5v20Constants.DESCBC.toString();
	public static final int DES_KEY_SIZE = 8;
	public static final String TRIPLE_DES_ALG_NAME = "TripleDES";
	public static final int TRIPLE_DES_KEY_SIZE = 24;
	public static final String TRIPLE_DES_OID = PKCS5v20Constants.DES_EDE3_CBC.toString();
	public static final String HMAC_SHA1_ALG_NAME = "HMACwithSHA1";
	public static final String HMAC_SHA1_OID = PKCS5v20Constants.ID_HMACWITHSHA1.toString();
	public static final int HMAC_SHA1_KEY_SIZE = 20;
	private static Map schemesByName = new HashMap();
	private static Map schemesByOid = new HashMap();
	static {
		register(new PBKDF2EngineScheme(PBE, DES_OID, DES_ALG_NAME, IvParameterSpec.class, DES_KEY_SIZE));
		register(new PBKDF2EngineScheme(PBE, TRIPLE_DES_OID, TRIPLE_DES_ALG_NAME, IvParameterSpec.class, TRIPLE_DES_KEY_SIZE));
		// The fixed-size RC2 variants have a null OID, so they can be found by name only.
		register(new PBKDF2EngineScheme(PBE, null, RC2_40_ALG_NAME, RC2ParameterSpec.class, 5));
		register(new PBKDF2EngineScheme(PBE, null, RC2_64_ALG_NAME, RC2ParameterSpec.class, 8));
		register(new PBKDF2EngineScheme(PBE, null, RC2_128_ALG_NAME, RC2ParameterSpec.class, 16));
		PBKDF2KeySizeCalculator rc2KeySizeCalculator = new PBKDF2KeySizeCalculator() {
			public int getKeySize(AlgorithmParameterSpec cipherSpec) {
				if (cipherSpec == null) {
					return RC2_DEFAULT_KEY_SIZE;
				}
				// The key length follows the spec's effective key bits, so RC2ParameterSpec(40)
				// gives 5 bytes and 128 gives 16.
				return ((RC2ParameterSpec) cipherSpec).getEffectiveKeyBits() / 8;
			}
			public void toString(StringBuffer sb, String tab) {
				sb.append("[RC2 Key size calculator]");
			}
		};
		register(new PBKDF2EngineScheme(PBE, RC2_OID, RC2_ALG_NAME, RC2ParameterSpec.class, rc2KeySizeCalculator));
		// The HMAC entry has no cipher spec class. Its 20-byte key matches the SHA1 output length.
		register(new PBKDF2EngineScheme(PBMAC, HMAC_SHA1_OID, HMAC_SHA1_ALG_NAME, null, HMAC_SHA1_KEY_SIZE));
	}
	/**
	 * Both maps replace any earlier entry with the same key. Entries with a null OID go into the
	 * name map only, so getSchemeOids can return fewer entries than getSchemeNames.
	 */
	public static void register(PBKDF2EngineScheme scheme) {
		schemesByName.put(scheme.getAlgName(), scheme);
		if (scheme.getOid() != null) {
			schemesByOid.put(scheme.getOid(), scheme);
		}
	}
	public static PBKDF2EngineScheme getSchemeByName(String name) {
		return (PBKDF2EngineScheme) schemesByName.get(name);
	}
	public static PBKDF2EngineScheme getSchemeByOid(String oid) {
		return (PBKDF2EngineScheme) schemesByOid.get(oid);
	}
	public static PBKDF2EngineScheme[] getSchemes() {
		PBKDF2EngineScheme[] res = new PBKDF2EngineScheme[schemesByName.size()];
		schemesByName.values().toArray(res);
		return res;
	}
	public static String[] getSchemeNames() {
		String[] res = new String[schemesByName.size()];
		schemesByName.keySet().toArray(res);
		return res;
	}
	/**
	 * Walks the name map's values, so res is filled to its full size, one type name per registered
	 * scheme. The order follows the HashMap, not the order of registration.
	 */
	public static String[] getTypeNames() {
		String[] res = new String[schemesByName.size()];
		Iterator i = schemesByName.values().iterator(); 
		int n = 0;
		while (i.hasNext()) {
			PBKDF2EngineScheme scheme = (PBKDF2EngineScheme)i.next();
			res[n] = typeName[scheme.getType()];
			n++;
		}
		return res;
	}
	public static String[] getSchemeOids() {
		String[] res = new String[schemesByOid.size()];
		schemesByOid.keySet().toArray(res);
		return res;
	}
	private int type;
	private String algName;
	private String oid;
	private PBKDF2KeySizeCalculator keySizeCalculator;
	private Class specClass;
	public PBKDF2EngineScheme(int type, String oid, String algName, Class specClass, PBKDF2KeySizeCalculator keySizeCalculator) {
		this.type = type;
		this.oid = oid;
		this.algName = algName;
		this.keySizeCalculator = keySizeCalculator;
		this.specClass = specClass;
	}
	/**
	 * Wraps the fixed size in a PBKDF2FixedKeySizeCalculator, so callers always go through
	 * getKeySizeCalculator whichever constructor was used.
	 */
	public PBKDF2EngineScheme(int type, String oid, String algName, Class specClass, int keySize) {
		this(type, oid, algName, specClass, new PBKDF2FixedKeySizeCalculator(keySize));
	}
	public String getAlgName() {
		return algName;
	}
	public PBKDF2KeySizeCalculator getKeySizeCalculator() {
		return keySizeCalculator;
	}
	public String getOid() {
		return oid;
	}
	public Class getSpecClass() {
		return specClass;
	}
	public int getType() {
		return type;
	}
	public String getTypeName() {
		return typeName[type];
	}
	/**
	 * Appends a nested, tab-indented description and passes a deeper indent to the key size
	 * calculator. keySizeCalculator must not be null.
	 */
	public void toString(StringBuffer sb, String tab) {
		sb.append("\n" + tab + "[PBKDF2EngineScheme\n");
		sb.append(tab + "\ttype: (" + type + ") " + typeName[type] + "\n");
		sb.append(tab + "\talg name:" + algName + " oid:" + oid + "\n");
		if (specClass != null) {
			sb.append(tab + "\tspec class:" + specClass.getName() + "\n");
		} else {
			sb.append(tab + "\tspec class:null\n");
		}
		sb.append(tab + "\tkeySizeCalculator:");
		keySizeCalculator.toString(sb, tab + "\t\t");
		sb.append("\n" + tab + "]");
	}
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		toString(sb, "");
		return sb.toString();
	}
}
