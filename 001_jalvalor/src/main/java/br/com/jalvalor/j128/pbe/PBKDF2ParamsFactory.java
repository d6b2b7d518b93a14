/*
 * Converts between encoded PKCS#5 v2.0 parameter blocks and parameter specs that carry
 * PBKDF2Parameters. Decoding picks PBES2Params or PBMAC1Params from the engine type of the scheme
 * resolved from the alias. buildSpec then reads salt, iteration count, optional key length and PRF
 * from the PBKDF2Params, and gets the engine spec through AlgorithmParameters from the J128
 * provider. Encoding runs the other way: encodeValue takes the PBKDF2Parameters out of a
 * J128PBEParameterSpec or J128PBMParameterSpec, and encodeParams puts a key derivation identifier
 * and an engine identifier into the matching top-level structure. An absent PRF decodes as
 * HMAC_SHA1_OID, and that OID is left out when encoding, so the two directions agree.
 */
package br.com.jalvalor.j128.pbe;

import br.com.jalvalor.asn1.ASN1Any;
import br.com.jalvalor.asn1.ASN1Null;
import br.com.jalvalor.asn1.ASN1Object;
import br.com.jalvalor.asn1.DecodingException;
import br.com.jalvalor.asn1.EncodingException;
import br.com.jalvalor.jca.CryptoFactory;
import br.com.jalvalor.pkcs.pkcs5.asn1.PBES2Params;
import br.com.jalvalor.pkcs.pkcs5.asn1.PBKDF2Params;
import br.com.jalvalor.pkcs.pkcs5.asn1.PBMAC1Params;
import br.com.jalvalor.pkcs.pkcs5.asn1.PKCS5v20Constants;
import br.com.jalvalor.pkcs.pkcs5.asn1.Salt;
import br.com.jalvalor.pkix.x509.exp.asn1.AlgorithmIdentifier;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Set;

import javax.crypto.spec.PBEParameterSpec;

public class PBKDF2ParamsFactory implements PBEParameterValueFactory{



	/**
	 * A null result means the alias is not resolved by PBKDF2SchemeFactory.
	 */
	public javax.crypto.spec.PBEParameterSpec createParams(byte[] encodedForm, String alias) throws PBEException{
        PBKDF2Scheme s= PBKDF2SchemeFactory.getScheme(alias);
		if(s==null){//Not a PBKDF2 scheme
			return null;
		}
		try{
			// Only the alias's engine type decides how the bytes are parsed. Bytes of the other
			// structure fail to decode and are reported as a PBEException.
			if(s.getEngineScheme().getType()==PBKDF2EngineScheme.PBE){
				PBES2Params p=new PBES2Params();
				p.decode(encodedForm);
				return buildSpec(p.getKeyDerivationFunc(), p.getEncryptionScheme(), true);
			}else{
                PBMAC1Params p=new PBMAC1Params();
				p.decode(encodedForm);
				return buildSpec(p.getKeyDerivationFunc(), p.getMessageAuthScheme(), false);
			}
		}catch(DecodingException e){
			throw new PBEException("Error decoding parameters",e);
		}
	}

   /**
    * An absent prf field counts as HMAC_SHA1_OID, the same OID createKeyDerivationFunc leaves out
    * when encoding.
    */
   private static PBKDF2PrfScheme getPrfScheme(PBKDF2Params defScheme) throws PBEException{
		String prfOid;
		if(defScheme.hasPrf()){
			prfOid=defScheme.getPrf().getAlgorithm().toString();
		}else{
			prfOid=PBKDF2EngineScheme.HMAC_SHA1_OID;
		}
		return PBKDF2PrfScheme.getSchemeByOid(prfOid);
	}


	private static PBEParameterSpec createPbeSpec(PBKDF2Params defScheme) throws PBEException{
		// Only the specified salt choice is supported; the otherSource choice is rejected.
		if(!defScheme.getSalt().isSpecified()){
			throw new PBEException("Cannot use salt 'otherSource'");
		}
		byte[] salt=defScheme.getSalt().getSpecified().getByteArray();
		int iterations=defScheme.getIterationCount().getValue().intValue();
		return new PBEParameterSpec(salt,iterations);
	}

	/**
	 * 0 stands for an absent keyLength, the same value PBKDF2Parameters uses when no size is set.
	 */
	private static int getKeyLength(PBKDF2Params defScheme){
		if(defScheme.hasKeyLength()){
            return defScheme.getKeyLength().getValue().intValue();
		}else{
			return 0;
		}
	}


	/**
	 * Parameters that are absent or decode as an ASN.1 NULL leave the spec null. Any other content
	 * makes the NULL decoding throw. Only then are the bytes passed to the engine's
	 * AlgorithmParameters and turned into its spec class. An engine with no spec class also yields
	 * null.
	 */
	private static AlgorithmParameterSpec getEngineSpec(PBKDF2EngineScheme s, AlgorithmIdentifier engineScheme) throws PBEException{
		AlgorithmParameterSpec spec=null;
		try{
			//First ask if parameters are null, or there's no parameter
			//then delegate to AlgorithmParameters and ask for spec
			if(engineScheme.hasParameters()){
                new ASN1Null().decode(engineScheme.getParameters().getByteArray());
            }
        } catch(DecodingException e){
			try{
					Class c = s.getSpecClass();
					if (c != null) {
						// The provider name is fixed to J128; if it is not installed, the
						// NoSuchProviderException below is reported.
						AlgorithmParameters params = CryptoFactory.getFactory().createAlgorithmParameters(s.getAlgName(), "J128");
						params.init(engineScheme.getParameters().getByteArray());
						spec = params.getParameterSpec(c);
					}
            }catch (NoSuchAlgorithmException e2){
				throw new PBEException("Could not find AlgorithmParameters for underlying engine alg:"+s.getAlgName(),e2);
			}catch(IOException e2){
				throw new PBEException("Error decoding AlgorithmParameters for underlying engine alg:"+s.getAlgName(), e2);
			}catch(InvalidParameterSpecException e2){
				throw new PBEException("Error: invalid spec class ("+s.getSpecClass().getName()+") registered for alg:"+s.getAlgName(), e2);
			} catch (NoSuchProviderException e2) {
				throw new PBEException("J128 Provider not configured",e2);
			}
		}
		return spec;
	}

   /**
    * Checks that the KDF OID is id-PBKDF2 before decoding its parameters, then gathers salt,
    * count, key length, PRF and engine spec. isPbe chooses J128PBEParameterSpec over
    * J128PBMParameterSpec; both carry the same salt, iteration count and PBKDF2Parameters.
    */
   private static PBEParameterSpec buildSpec(
		   AlgorithmIdentifier keyDerivationFunc,
		   AlgorithmIdentifier engineScheme,
		   boolean isPbe)
		throws PBEException{
		if(!keyDerivationFunc.getAlgorithm().equals(PKCS5v20Constants.ID_PBKDF2.toString())){
			throw new PBEException("Key derivation function must be PBKDF2");
		}
		PBKDF2Params defScheme=new PBKDF2Params();
		try{
            defScheme.decode(keyDerivationFunc.getParameters().getByteArray());
		}catch(DecodingException e1){
			throw new PBEException("Error decoding PBKDF2Params",e1);
		}
		PBEParameterSpec spec = createPbeSpec(defScheme);
		int length = getKeyLength(defScheme);
		PBKDF2PrfScheme pbkdf2Prf = getPrfScheme(defScheme);
		PBKDF2EngineScheme s = PBKDF2EngineScheme.getSchemeByOid(engineScheme.getAlgorithm().toString());
		AlgorithmParameterSpec engineSpec = getEngineSpec(s, engineScheme);
		PBKDF2Parameters schemeParams=new PBKDF2Parameters(
				new PBKDF2Scheme(pbkdf2Prf, s),
                engineSpec,
				length);
		if(isPbe){
			return new J128PBEParameterSpec(spec.getSalt(), spec.getIterationCount(), schemeParams);
		}
		return new J128PBMParameterSpec(spec.getSalt(), spec.getIterationCount(), schemeParams);
	}

	/**
	 * When these are null, the accepted class names for the error message below are looked up with
	 * Class.forName.
	 */
	static Class pbeSpecClass=null;
    static Class pbmSpecClass=null;

	/**
	 * The spec's scheme parameters are cast to PBKDF2Parameters, so a J128 spec holding another
	 * parameter type throws ClassCastException. A spec of any other class gets a PBEException
	 * naming the two accepted classes.
	 */
	public byte[] encodeValue(PBEParameterSpec keySpec) throws PBEException{
		PBKDF2Parameters schemeParams=null;
		if (keySpec instanceof J128PBEParameterSpec) {
			schemeParams = (PBKDF2Parameters)
                ((J128PBEParameterSpec) keySpec).getSchemeParams();
        } else if (keySpec instanceof J128PBMParameterSpec) {
			schemeParams=(PBKDF2Parameters)
                ((J128PBMParameterSpec) keySpec).getSchemeParams();
		} else {
			try{
				throw new PBEException("Invalid spec class. Must be "+(pbeSpecClass!=null?pbeSpecClass:Class.forName("br.com.jalvalor.j128.pbe.J128PBEParameterSpec")).getName()+" or "+(pbmSpecClass!=null?pbmSpecClass:Class.forName("br.com.jalvalor.j128.pbe.J128PBMParameterSpec")).getName());
			} catch (ClassNotFoundException e) {
				// Raised only if the package's own spec classes cannot be loaded by name.
				throw new NoClassDefFoundError(e.getMessage());
			}
        }
		return encodeParams(keySpec, schemeParams);
	}

   /**
    * The scheme's engine type, not the class of the spec passed in, picks PBES2Params or
    * PBMAC1Params. Both receive the same key derivation identifier and an engine identifier built
    * from the stored engine spec.
    */
   private byte[] encodeParams(PBEParameterSpec keySpec, PBKDF2Parameters schemeParams)
           throws PBEException {
		PBKDF2EngineScheme s=schemeParams.getScheme().getEngineScheme();
        AlgorithmParameterSpec engineSpec = schemeParams.getEngineSpec();
        createKeyDerivationFunc(keySpec, schemeParams);
        ASN1Object topParams = null;
        if(s.getType()==PBKDF2EngineScheme.PBE){
			PBES2Params params=new PBES2Params();
            topParams = params;
			params.setKeyDerivationFunc(createKeyDerivationFunc(keySpec, schemeParams));
			params.setEncryptionScheme(createEngineIdentifier(s, engineSpec));
        }else{
			PBMAC1Params params=new PBMAC1Params();
			topParams=params;
			params.setKeyDerivationFunc(createKeyDerivationFunc(keySpec, schemeParams));
			params.setMessageAuthScheme(createEngineIdentifier(s, engineSpec));
		}
		try {
			return topParams.getBytes();
		} catch (EncodingException e) {
			//Should be ok
			throw new PBEException("Error encoding parameter",e);
		}
	}


   /**
    * Builds an id-PBKDF2 identifier with the spec's salt as the specified choice and its iteration
    * count. Default values are left out of the encoding. keyLength is written only when positive,
    * so 16 is encoded and 0 is omitted. A prf is written, with NULL parameters, only when its OID
    * differs from HMAC_SHA1_OID.
    */
   private static AlgorithmIdentifier createKeyDerivationFunc(
		   PBEParameterSpec keySpec, PBKDF2Parameters schemeParams)
   			throws PBEException{
       int iterationCount = keySpec.getIterationCount();
       byte[] salt = keySpec.getSalt();
       int keyLength = schemeParams.getKeySize();
       PBKDF2Params pbkdf2Params = new PBKDF2Params();
       Salt saltChoice = new Salt();
       String prfOid = schemeParams.getScheme().getPrfScheme().getOid();
       saltChoice.setSpecified(salt);
       pbkdf2Params.setSalt(saltChoice);
       pbkdf2Params.setIterationCount(iterationCount);
       if(keyLength > 0){
           pbkdf2Params.setKeyLength(keyLength);
       }
       if(!prfOid.equals(PBKDF2EngineScheme.HMAC_SHA1_OID)){
            AlgorithmIdentifier prf=new AlgorithmIdentifier();
            prf.setAlgorithm(prfOid);
            try{
            	prf.setParameters(new ASN1Any(new ASN1Null()));
            }catch(EncodingException e){
				throw new PBEException("Unexpected encoding error", e);
            }
            pbkdf2Params.setPrf(prf);
        }
        AlgorithmIdentifier id=new AlgorithmIdentifier();
        id.setAlgorithm(PKCS5v20Constants.ID_PBKDF2);
        try{
            id.setParameters(new ASN1Any(pbkdf2Params));
        }catch(EncodingException e){
        	throw new PBEException("Error encoding PBKDF2Params",e);
        }
        return id;
   }

	/**
     * Generates a AlgorithmIdentifier for this scheme, encoding the spec through the
     * engine scheme's AlgorithmParameters (an ASN.1 null when there is no spec).
	 * */
	private static AlgorithmIdentifier createEngineIdentifier(PBKDF2EngineScheme s,
                                                              AlgorithmParameterSpec spec)
            throws PBEException{
		AlgorithmIdentifier id=null;
		String engName=s.getAlgName();
		String engineOid=s.getOid();
        byte[] encodedEngine;
		// A null spec is encoded as NULL parameters, which getEngineSpec reads back as a null
		// spec, so a null spec comes back null.
		if(spec==null){
			//create an ASN.1 null
			try {
				encodedEngine=new ASN1Null().getBytes();
            } catch (EncodingException e) {
				//Should not happen
				throw new PBEException("Unexpected encoding exception", e);
            }
		}else{
			try {
				// A non-null spec goes through the J128 AlgorithmParameters for the engine name,
				// and the encoded result becomes the identifier's parameters.
				AlgorithmParameters pars=CryptoFactory.getFactory().createAlgorithmParameters(engName, "J128");
                pars.init(spec);
                encodedEngine=pars.getEncoded();
            } catch (InvalidParameterSpecException e) {
				throw new PBEException("AlgorithmParameters for alg:"+engName+" did not accept parameter spec (class:"+spec.getClass().getName()+")",e);
			}catch(NoSuchAlgorithmException e){
				throw new PBEException("Engine spec (class:"+spec.getClass().getName()+") was specified but no AlgorithmParameters is registered for algorithm "+engName, e);
			}catch(IOException e){
				throw new PBEException("Error encoding algorithm parameters for alg:"+engName, e);
			} catch (NoSuchProviderException e) {
				throw new PBEException("J128 Provider not configured",e);
			}
		}
		id=new AlgorithmIdentifier();
		id.setAlgorithm(engineOid);
		id.setParameters(new ASN1Any(encodedEngine));
		return id;
    }

	/**
	 * The aliases come from PBKDF2SchemeFactory, the same source createParams uses to resolve an
	 * alias.
	 */
	public Set getAliasSet(){
		return PBKDF2SchemeFactory.getAliases();
	}

}
