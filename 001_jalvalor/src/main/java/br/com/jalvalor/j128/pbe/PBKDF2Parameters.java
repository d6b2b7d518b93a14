/*
 * Holds a PBKDF2 scheme, an optional engine parameter spec and a key size, and offers them as both
 * PBE and MAC scheme parameters. The two anonymous factories read the scheme field each time they
 * are called, so every PBES2Scheme or PBM_PKCS5Scheme they create uses this object's scheme
 * whatever alias is passed. The shorter constructors fill engineSpec with null and keySize with 0.
 */
package br.com.jalvalor.j128.pbe;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Set;

/**
 * Object containing all necessary information to recreate a
 * PBKDF2 scheme based mac or encryptor/decryptor.
 *
 *
 */
public class PBKDF2Parameters implements PBESchemeParameters, PBMSchemeParameters{

	private PBKDF2Scheme scheme;
	private AlgorithmParameterSpec engineSpec;
	/**
	 * 0 means no key length was given; PBKDF2ParamsFactory writes a keyLength field only when this
	 * is above 0.
	 */
	private int keySize;

	private PBESchemeFactory pbeSchemeFactory=new PBESchemeFactory(){
		public PBEScheme createPBEScheme(String alias){
			return new PBES2Scheme(scheme);
		}
		public Set getAliasSet(){
			return null;//The underlying scheme is predetermined
		}
	};

	private PBMSchemeFactory pbmSchemeFactory=new PBMSchemeFactory(){
		public PBMScheme createPBMScheme(String alias){
			return new PBM_PKCS5Scheme(scheme);
		}
		public Set getAliasSet(){
			return null;//The underlying scheme is predetermined
		}
	};

	public PBKDF2Parameters(PBKDF2Scheme scheme, AlgorithmParameterSpec engineSpec, int keySize){
		this.scheme=scheme;
		this.engineSpec=engineSpec;
		this.keySize=keySize;
	}

	public PBKDF2Parameters(PBKDF2Scheme scheme, int keySize){
		this(scheme, null, keySize);
	}


	public PBKDF2Parameters(PBKDF2Scheme scheme, AlgorithmParameterSpec engineSpec){
		this(scheme, engineSpec, 0);
	}

	public PBKDF2Parameters(PBKDF2Scheme scheme){
		this(scheme, null, 0);
	}

	public int getKeySize(){
		return keySize;
	}

	public PBKDF2Scheme getScheme(){
		return scheme;
	}

	public AlgorithmParameterSpec getEngineSpec(){
		return engineSpec;
	}

	//PBESchemeParameters
    public PBESchemeFactory getPBESchemeFactory(){
		return pbeSchemeFactory;
	}

    //PBMSchemeParameters
	public PBMSchemeFactory getPBMSchemeFactory(){
        return pbmSchemeFactory;
	}

    public void toString(StringBuffer b, String indent){
        b.append("\n"+indent+"[PBKDF2Parameters\n");
		b.append(indent+"\tscheme:");
		// scheme is called here without a check, so toString needs a non-null scheme.
		scheme.toString(b,indent+"\t\t");
		b.append("\n"+indent+"\tengineSpec:"+engineSpec+"\n");
		b.append(indent+"\tkeySize:"+keySize+"\n");
		b.append(indent+"]");
	}
}
