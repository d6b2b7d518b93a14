/*
 * Holds the MAC and digest algorithm names, a key size and a digest input size for the PKCS #12
 * MAC scheme, all fixed by the constructor and read through getters.
 */
package br.com.jalvalor.j128.pbe;

import java.util.HashSet;
import java.util.Set;

/** Holds the algorithm specification to be used in the PKCS #12 PBMAC scheme.
 * 
 * 
 */
public class PBM_PKCS12SchemeAlgSpec {
	private String macAlg;
	private String digestAlg;
	private int mdInputSize;
	private int keySize;
	
	/**
	 * The key size comes before the digest input size here, so callers must keep this order when
	 * passing the two ints.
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

	public Set getAliases() {
		Set res = new HashSet();
		// The set always holds exactly one entry, joined with a hyphen, e.g. "SHA1" and "HmacSHA1"
		// give "PBM-PKCS12WithSHA1AndHmacSHA1".
		res.add("PBM-PKCS12With" + digestAlg + "And" + macAlg);
		return res;
	}
	
	public int getMdInputSize() {
		return mdInputSize;
	}
	
	public int getKeySize() {
		return keySize;
	}
}
