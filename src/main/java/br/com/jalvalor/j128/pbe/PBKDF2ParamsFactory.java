/*
 * Decodes and encodes PKCS #5 v2.0 parameters for the PBKDF2-based schemes, as either PBES2
 * (encryption) or PBMAC1 (MAC) structures. On decoding, the alias picks which of the two
 * structures to parse. The encoded OIDs then pick the PRF and engine schemes, and the encoded
 * PBKDF2Params give salt, iteration count and key length. These are packed into a PBKDF2Parameters
 * inside a J128 encryption or MAC spec. Encoding reverses this and writes optional fields only
 * when their value differs from what decoding assumes when they are absent.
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
import java.util.Arrays;
import java.util.Set;

import javax.crypto.spec.PBEParameterSpec;

public class PBKDF2ParamsFactory implements PBEParameterValueFactory {   
   
    /**
     * Creates a PBEParameterSpec
     * 
     * @param value the parameter value
     * @param alias the parameter alias
     * @return an AlgorithmParameterSpec to be used when initializing an alias alg
     */
    public PBEParameterSpec createParams(byte[] value, String alias) throws PBEException {
        // validate alias
        PBKDF2Scheme scheme = PBKDF2SchemeFactory.getScheme(alias);
        // the type names (PBM_PKCS5, PBES2) leave the scheme to the encoding
        int type = scheme != null ? scheme.getEngineScheme().getType() : Arrays.asList(PBKDF2EngineScheme.typeName).indexOf(alias);
        // A negative type means the alias is neither a registered PBKDF2 scheme alias nor one of
        // the type names, so the factory declines with null rather than throwing. A registered
        // alias takes its type from its engine scheme, so the bytes given must be the matching
        // structure.
        if (type < 0) return null;

        try {
            // type 1: encryption scheme (PBES2), otherwise mac scheme (PBMAC1)
            if (type == 1) {
                // Only the key derivation identifier and the engine identifier are used from the
                // decoded structure; the PRF and engine actually used come from their encoded
                // OIDs, not from the alias.
                PBES2Params params = new PBES2Params();
                params.decode(value);
                return createParams(params.getKeyDerivationFunc(), 
                            params.getEncryptionScheme(), true);
            }
            else {
                PBMAC1Params params = new PBMAC1Params();
                params.decode(value);
                return createParams(params.getKeyDerivationFunc(), 
                            params.getMessageAuthScheme(), false);
            }
        }
        catch (DecodingException e) {
            // A DecodingException from either structure becomes a PBEException; failures inside
            // the private createParams already arrive as PBEException.
            throw new PBEException("Error decoding parameters", e);
        }
   }
    
    /**
     * Resolves the PRF from the optional prf field, falling back to the HMAC-SHA1 OID when it is
     * absent; getPBKDF2AlgId omits the field for that same OID, so the default round-trips. For an
     * OID not registered in PBKDF2PrfScheme the lookup returns null, and that null goes into the
     * PBKDF2Scheme.
     */
    private static PBKDF2PrfScheme getPrfScheme(PBKDF2Params kdfParams) throws PBEException {
        String prfOid;
        if (kdfParams.hasPrf()) prfOid = kdfParams.getPrf().getAlgorithm().toString();
        else prfOid = PBKDF2EngineScheme.HMAC_SHA1_OID;
        
        return PBKDF2PrfScheme.getSchemeByOid(prfOid);
    }
    
    /**
     * Yields the plain salt and iteration count; only an explicitly specified salt can be turned
     * into bytes, so the otherSource choice is rejected.
     */
    private static PBEParameterSpec getPBEParameterSpec(PBKDF2Params kdfParams) throws PBEException {
        // get PBE params
        if (!kdfParams.getSalt().isSpecified()) {
            throw new PBEException("Cannot use salt 'otherSource'");
        }
        byte[] salt = kdfParams.getSalt().getSpecified().getByteArray();
        // The iteration count is narrowed with intValue because PBEParameterSpec takes an int.
        int iterationCount = kdfParams.getIterationCount().getValue().intValue();
        
        return new PBEParameterSpec(salt, iterationCount);
    }
    
    /**
     * Returns the optional keyLength or 0 when absent; 0 is the sentinel getPBKDF2AlgId tests with
     * keySize > 0, so keyLength 16 re-encodes as 16 and an absent field stays absent.
     */
    private static int getKeySize(PBKDF2Params kdfParams) {
      // check key length
        if (kdfParams.hasKeyLength()) {
            return kdfParams.getKeyLength().getValue().intValue();
        }
        
        return 0;
    }
     
    /**
     * Turns the engine identifier's parameters into a spec: absent parameters or a DER NULL give a
     * null spec, which getEngineAlgId writes back as NULL. Anything else fails the NULL decode and
     * is parsed in the catch block through the J128 provider's AlgorithmParameters for the engine
     * algorithm, then read out as the spec class the engine scheme names.
     */
    private static AlgorithmParameterSpec getEngineSpec(PBKDF2EngineScheme engineScheme,
                                    AlgorithmIdentifier engineParams) throws PBEException {
        AlgorithmParameterSpec engineSpec;
        try {
            if (engineParams.hasParameters()) {
                // check for asn1 null
                ASN1Null nul = new ASN1Null();
                // The NULL decode serves as a test: success means the parameters are NULL, failure
                // jumps to the catch block that handles real parameters.
                nul.decode(engineParams.getParameters().getByteArray());

                engineSpec = null;
            }
            else {
                engineSpec = null;
            }
        }
        catch (DecodingException e) {
            // asn1 null decode failed, should be another parameter defined
            // get class
            Class c = engineScheme.getSpecClass();
            try {
                // An engine scheme that names no spec class gets a null spec even when non-NULL
                // parameters are present, so those parameters are not carried into the result.
                if (c != null) {
                    AlgorithmParameters params = CryptoFactory.getFactory().createAlgorithmParameters(
                                                                engineScheme.getAlgName(), "J128");
                    params.init(engineParams.getParameters().getByteArray());
                    engineSpec = params.getParameterSpec(c);
                }
                else {
                    engineSpec = null;
                }
            }
            catch (NoSuchAlgorithmException ex) {
                throw new PBEException("Could not find AlgorithmParameters for underlying engine alg:"
                        + engineScheme.getAlgName(), ex);
            }
            catch (IOException ex) {
                throw new PBEException("Error decoding AlgorithmParameters for underlying engine alg:"
                        + engineScheme.getAlgName(), ex);
            }
            catch (InvalidParameterSpecException ex) {
                throw new PBEException("Error: invalid spec class (" + c.getName() + ") registered for alg:"
                        + engineScheme.getAlgName(), ex);
            } catch (NoSuchProviderException ex) {
                throw new PBEException("J128 Provider not configured", ex);
            }
        }
        
        return engineSpec;
    }
    
    /**
     * Shared by the PBES2 and PBMAC1 paths. It checks that the key derivation OID is PBKDF2,
     * decodes PBKDF2Params, and combines salt, iteration count, key size, PRF scheme and engine
     * scheme into PBKDF2Parameters. pbe chooses whether an encryption spec or a MAC spec is
     * returned.
     */
    private static PBEParameterSpec createParams(AlgorithmIdentifier prfParams, 
                AlgorithmIdentifier engineParams, boolean pbe) throws PBEException {

        // check oid
        if (!prfParams.getAlgorithm().equals(PKCS5v20Constants.ID_PBKDF2.toString())) {
            throw new PBEException("Key derivation function must be PBKDF2");
        }
       
        // decode key derivation parameters
        PBKDF2Params kdfParams = new PBKDF2Params();
        try {
            // The PBKDF2 identifier's parameters are decoded as PBKDF2Params; malformed bytes
            // become a PBEException.
            kdfParams.decode(prfParams.getParameters().getByteArray());
        }
        catch (DecodingException e) {
            throw new PBEException("Error decoding PBKDF2Params", e);
        }
        
        PBEParameterSpec pbeSpec = getPBEParameterSpec(kdfParams);
        
        int keySize = getKeySize(kdfParams);
        
        // find out prf scheme
        PBKDF2PrfScheme prfScheme = getPrfScheme(kdfParams);
        
        // find out engine scheme
        String engineOid = engineParams.getAlgorithm().toString();
        // engineScheme goes to getEngineSpec and PBKDF2Scheme without a null check, so the engine
        // OID is expected to resolve to a registered scheme.
        PBKDF2EngineScheme engineScheme = PBKDF2EngineScheme.getSchemeByOid(engineOid);
        
        // get engine params
        AlgorithmParameterSpec engineSpec = getEngineSpec(engineScheme, engineParams);
        
        // create J128 PBE param
        PBKDF2Parameters params = new PBKDF2Parameters(
                                        new PBKDF2Scheme(prfScheme, engineScheme), engineSpec, keySize);
        // Both spec kinds carry the same salt, count and PBKDF2Parameters; encodeValue later tells
        // them apart only by class.
        if (pbe) {
            return new J128PBEParameterSpec(pbeSpec.getSalt(),
                                            pbeSpec.getIterationCount(), params); 
        }
        else {
            return new J128PBMParameterSpec(pbeSpec.getSalt(),
                                            pbeSpec.getIterationCount(), params); 
        }
    }
  
    /**
     * Inverse of createParams. Only the two J128 spec classes carry the scheme parameters needed
     * to rebuild the encoding, and those parameters must be PBKDF2Parameters or the cast throws
     * ClassCastException.
     */
    public byte[] encodeValue(PBEParameterSpec paramSpec) throws PBEException {
        PBKDF2Parameters params;
        
        if (paramSpec instanceof J128PBEParameterSpec) {
            J128PBEParameterSpec pbeSpec = (J128PBEParameterSpec) paramSpec;
            params = (PBKDF2Parameters) pbeSpec.getSchemeParams();
        }
        else if (paramSpec instanceof J128PBMParameterSpec) {
            J128PBMParameterSpec pbeSpec = (J128PBMParameterSpec) paramSpec;
            params = (PBKDF2Parameters) pbeSpec.getSchemeParams();
        }
        else {
            throw new PBEException("Invalid spec class. Must be " + J128PBEParameterSpec.class.getName()
                         + " or " + J128PBMParameterSpec.class.getName());
        }
        
        return encodeValue(paramSpec, params);
    }

    /**
     * Chooses the outer structure from the engine scheme type, as decoding does: type 1 gives
     * PBES2Params with an encryption scheme, anything else PBMAC1Params with a MAC scheme. Salt
     * and iteration count come from the outer spec; key size and schemes come from params.
     */
    private byte[] encodeValue(PBEParameterSpec paramSpec , PBKDF2Parameters params) throws PBEException {
        PBKDF2EngineScheme engineScheme = params.getScheme().getEngineScheme();
        AlgorithmParameterSpec spec = params.getEngineSpec();
        
        ASN1Object o;
        
        getPBKDF2AlgId(paramSpec, params);
        
        if (engineScheme.getType() == 1) {
            PBES2Params p = new PBES2Params();

            p.setKeyDerivationFunc(getPBKDF2AlgId(paramSpec, params));
            p.setEncryptionScheme(getEngineAlgId(engineScheme, spec));
            
            o = p;
        }
        else {
            PBMAC1Params p = new PBMAC1Params();

            p.setKeyDerivationFunc(getPBKDF2AlgId(paramSpec, params));
            p.setMessageAuthScheme(getEngineAlgId(engineScheme, spec));
            
            o = p;
        }
        
        try {
            // Encoding failures surface as PBEException, the same as failures on the decode side.
            return o.getBytes();
        }
        catch (EncodingException e) {
            throw new PBEException("Error encoding parameter", e);
        }
    }
    
    /**
     * Rebuilds the PBKDF2 identifier. keyLength is written only for a positive key size, and prf
     * only for a PRF other than HMAC-SHA1, so a decoded spec encodes back with the same optional
     * fields. For example, HMAC-SHA1 with key size 0 yields just salt and iteration count.
     */
    private static AlgorithmIdentifier getPBKDF2AlgId(PBEParameterSpec params, PBKDF2Parameters pbParams) throws PBEException {
        int iterationCount = params.getIterationCount();
        byte[] salt = params.getSalt();
        int keySize = pbParams.getKeySize();
        PBKDF2Scheme scheme = pbParams.getScheme();
        String prfOid = scheme.getPrfScheme().getOid();
        
        PBKDF2Params kdfParams = new PBKDF2Params();

        // The salt is always written as the specified choice, the only form getPBEParameterSpec
        // accepts on decode.
        kdfParams.setSalt(new Salt().setSpecified(salt));
        kdfParams.setIterationCount(iterationCount);

        if (keySize > 0) {
            kdfParams.setKeyLength(keySize);
        }
        if (!prfOid.equals(PBKDF2EngineScheme.HMAC_SHA1_OID)) {
            AlgorithmIdentifier prfAi = new AlgorithmIdentifier();
            
            prfAi.setAlgorithm(prfOid);
            
            try {
                // A PRF other than the default gets explicit NULL parameters in its identifier.
                prfAi.setParameters(new ASN1Any(new ASN1Null()));
            } catch (EncodingException e) {
                throw new PBEException("Unexpected encoding error", e);
            }
            
            kdfParams.setPrf(prfAi);
        }

        AlgorithmIdentifier ai = new AlgorithmIdentifier();
        ai.setAlgorithm(PKCS5v20Constants.ID_PBKDF2);

        try {
            ai.setParameters(new ASN1Any(kdfParams));
        } catch (EncodingException e) {
            throw new PBEException("Error encoding PBKDF2Params", e);
        }
        
        return ai;
    }

    /**
     * Builds the engine identifier. A null spec is written as DER NULL, which getEngineSpec reads
     * back as a null spec. Otherwise the J128 provider's AlgorithmParameters for the engine
     * algorithm encodes the spec, and a spec it rejects or cannot find becomes a PBEException.
     */
    private static AlgorithmIdentifier getEngineAlgId(PBKDF2EngineScheme scheme, 
                            AlgorithmParameterSpec spec) throws PBEException {
       String alg = scheme.getAlgName();
       String oid = scheme.getOid();
       
        byte[] paramValue;
        
        if (spec == null) {
            // no parameters, use asn1 null
            try {
                paramValue = new ASN1Null().getBytes();
            } catch (EncodingException e) {
                throw new PBEException("Unexpected encoding exception", e);
            }
        }
        else {
            try {
                AlgorithmParameters params = CryptoFactory.getFactory().createAlgorithmParameters(alg, "J128");
                params.init(spec);
                paramValue = params.getEncoded();
            }
            catch (InvalidParameterSpecException e) {
                throw new PBEException("AlgorithmParameters for alg:" + alg
                            + " did not accept parameter spec (class:" + spec.getClass().getName() + ")", e);
            }       
            catch (NoSuchAlgorithmException e) {
                throw new PBEException("Engine spec (class:" + spec.getClass().getName() 
                            + ") was specified but no AlgorithmParameters is registered for algorithm " + alg, e);
            }
            catch (IOException e) {
                throw new PBEException("Error encoding algorithm parameters for alg:" + alg, e);
            }
            catch (NoSuchProviderException ex) {
                throw new PBEException("J128 Provider not configured", ex);
            }
        }
        
        AlgorithmIdentifier ai = new AlgorithmIdentifier();
        ai.setAlgorithm(oid);
        // Both branches produce already-encoded bytes, which are wrapped directly as the
        // parameters.
        ai.setParameters(new ASN1Any(paramValue));
        
        return ai;
    }
       
    /**
     * The alias set is the one from PBKDF2SchemeFactory, the same factory whose lookup
     * createParams uses.
     */
    public Set getAliasSet() {
        return PBKDF2SchemeFactory.getAliases();
    }
}
