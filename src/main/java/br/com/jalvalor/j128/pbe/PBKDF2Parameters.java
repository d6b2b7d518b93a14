/*
 * Carries the parameters of one PBKDF2 use: the PBKDF2Scheme, an optional engine parameter spec,
 * and a key size that is 0 unless given. The same object serves both the PBE and the PBM parameter
 * interfaces, handing out factories that wrap its scheme in a PBES2Scheme or a PBM_PKCS5Scheme.
 */
package br.com.jalvalor.j128.pbe;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Set;

public class PBKDF2Parameters implements PBESchemeParameters, PBMSchemeParameters {
	private PBKDF2Scheme scheme;
	private AlgorithmParameterSpec engineSpec;
	private int keySize;
	/**
	 * The alias passed to createPBEScheme is ignored; each call builds a new PBES2Scheme from the
	 * scheme field. getAliasSet returns null, so callers can't list aliases through this factory.
	 */
	private PBESchemeFactory pbeSchemeFactory = new PBESchemeFactory() {
		public PBEScheme createPBEScheme(String alias) {
			return new PBES2Scheme(scheme);
		}
		public Set getAliasSet() {
			return null;
		}
	};
	/**
	 * Like the PBE factory, this ignores the alias and builds a new PBM_PKCS5Scheme over the same
	 * scheme, also returning null for the alias set.
	 */
	private PBMSchemeFactory pbmSchemeFactory = new PBMSchemeFactory() {
		public PBMScheme createPBMScheme(String alias) {
			return new PBM_PKCS5Scheme(scheme);
		}
		public Set getAliasSet() {
			return null;
		}
	};
	public PBKDF2Parameters(PBKDF2Scheme scheme, AlgorithmParameterSpec engineSpec, int keySize) {
		this.scheme = scheme;
		this.engineSpec = engineSpec;
		this.keySize = keySize;
	}
	public PBKDF2Parameters(PBKDF2Scheme scheme, int keySize) {
		this(scheme, null, keySize);
	}
	public PBKDF2Parameters(PBKDF2Scheme scheme, AlgorithmParameterSpec engineSpec) {
		this(scheme, engineSpec, 0);
	}
	public PBKDF2Parameters(PBKDF2Scheme scheme) {
		this(scheme, null, 0);
	}
	public int getKeySize() {
		return keySize;
	}
	public PBKDF2Scheme getScheme() {
		return scheme;
	}
	public AlgorithmParameterSpec getEngineSpec() {
		return engineSpec;
	}
	public PBESchemeFactory getPBESchemeFactory() {
		return pbeSchemeFactory;
	}
	public PBMSchemeFactory getPBMSchemeFactory() {
		return pbmSchemeFactory;
	}
	/**
	 * Delegates to scheme.toString with a deeper indent, so scheme must not be null. A null
	 * engineSpec prints as "null".
	 */
	public void toString(StringBuffer sb, String tab) {
		sb.append("\n" + tab + "[PBKDF2Parameters\n");
		sb.append(tab + "\tscheme:");
		scheme.toString(sb, tab + "\t\t");
		sb.append("\n" + tab + "\tengineSpec:" + engineSpec + "\n");
		sb.append(tab + "\tkeySize:" + keySize + "\n");
		sb.append(tab + "]");
	}
}
