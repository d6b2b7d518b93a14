/*
 * Holds the fixed parameters of one PKCS#12 PBE algorithm: the cipher and digest names, the key
 * and IV lengths in bytes, the digest input block size, and a factory that wraps derived IV bytes
 * in a cipher parameter spec. PBE_PKCS12SchemeFactory registers instances under the names from
 * getAliases, and PBE_PKCS12Scheme reads them when it builds a cipher.
 */
package br.com.jalvalor.j128.pbe;

import java.util.HashSet;
import java.util.Set;

public class PBE_PKCS12SchemeAlgSpec {
	private String cipherAlg;
	private String digestAlg;
	private PBE_PKCS12SchemeCipherSpecFactory specFactory;
	private int mdInputSize;
	private int keySize;
	private int ivSize;
	private String suffix;
	public PBE_PKCS12SchemeAlgSpec(String cipherAlg, String digestAlg, int keySize, int mdInputSize, PBE_PKCS12SchemeCipherSpecFactory specFactory, int ivSize) {
		this.cipherAlg = cipherAlg;
		this.digestAlg = digestAlg;
		this.keySize = keySize;
		this.mdInputSize = mdInputSize;
		this.specFactory = specFactory;
		this.ivSize = ivSize;
	}
	/**
	 * With this constructor specFactory stays null and ivSize stays 0, which makes createCipher
	 * skip IV derivation and CBC mode. It suits stream ciphers such as the RC4 entries.
	 */
	public PBE_PKCS12SchemeAlgSpec(String cipherAlg, String digestAlg, int keySize, int mdInputSize) {
		this.cipherAlg = cipherAlg;
		this.digestAlg = digestAlg;
		this.keySize = keySize;
		this.mdInputSize = mdInputSize;
	}
	public PBE_PKCS12SchemeAlgSpec(String cipherAlg, String digestAlg, int keySize, int mdInputSize, PBE_PKCS12SchemeCipherSpecFactory specFactory, int ivSize, String suffix) {
		this(cipherAlg, digestAlg, keySize, mdInputSize, specFactory, ivSize);
		this.suffix = suffix;
	}
	public String getCipherAlg() {
		return cipherAlg;
	}
	public String getDigestAlg() {
		return digestAlg;
	}
	public PBE_PKCS12SchemeCipherSpecFactory getSpecFactory() {
		return specFactory;
	}
	/**
	 * Returns a single name. The suffix, when set, replaces the default prefix: TripleDES with
	 * SHA1 gives "PBE-PKCS12WithSHA1AndTripleDES", while DESede with suffix "PBE" gives
	 * "PBEWithSHA1AndDESede".
	 */
	public Set getAliases() {
		Set res = new HashSet();
		res.add((suffix == null ? PBE_PKCS12Scheme.PBE_PKCS12_ALG_PREFIX : suffix) + "With" + digestAlg + "And" + cipherAlg);
		return res;
	}
	public int getIvSize() {
		return ivSize;
	}
	public int getMdInputSize() {
		return mdInputSize;
	}
	public int getKeySize() {
		return keySize;
	}
}
