/*
 * Carries the MAC and digest algorithm names with their OIDs and a MAC key size, all fixed by the
 * constructor and read back through getters; getAliases derives one alias from the two names.
 */
package br.com.jalvalor.j128.pbe;

import java.util.HashSet;
import java.util.Set;

/**
 * PBM_CMP algorithm specification. Holds the algorithms to be used in the
 * derivation process.
 *
 */
public class PBM_CMPSchemeAlgSpec {
	private String macAlg;
	private String macOid;

	private String digestAlg;
	private String digestOid;
	
	/**
	 * Size handed out by getMacKeySize for the MAC key.
	 */
	private int keySize;
	
	public PBM_CMPSchemeAlgSpec(String macAlg, String macOid, int keySize, String digestAlg, String digestOid) {
		this.macAlg = macAlg;
		this.macOid = macOid;
		
		this.digestAlg = digestAlg;
		this.digestOid = digestOid;
		
		this.keySize = keySize;
	}
	
	public String getMacAlg() {
		return macAlg;
	}
	
	public String getMacOid() {
		return macOid;
	}
	
	public String getDigestAlg() {
		return digestAlg;
	}
	
	public String getDigestOid() {
		return digestOid;
	}

	public int getMacKeySize() {
		return keySize;
	}
	
	public Set getAliases() {
		Set res = new HashSet();
		// The set always holds exactly one entry, e.g. digest "SHA1" and MAC "HmacSHA1" give
		// "PBM_CMPWithSHA1AndHmacSHA1".
		res.add("PBM_CMPWith" + digestAlg + "And" + macAlg);
		return res;
	}
}
