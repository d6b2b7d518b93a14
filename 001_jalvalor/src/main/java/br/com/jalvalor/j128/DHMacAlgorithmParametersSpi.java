package br.com.jalvalor.j128;

import br.com.jalvalor.asn1.ASN1Any;
import br.com.jalvalor.asn1.ASN1Null;
import br.com.jalvalor.asn1.DecodingException;
import br.com.jalvalor.asn1.EncodingException;
import br.com.jalvalor.jca.CryptoFactory;
import br.com.jalvalor.pkix.cmp.asn1.DHBMParameter;
import br.com.jalvalor.pkix.x509.exp.asn1.AlgorithmIdentifier;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.AlgorithmParametersSpi;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementação do 'AlgorithmParametersSpi' específico para 
 * chaves MAC DH (compostas de um algoritmo de resumo e um MAC).
 */
public class DHMacAlgorithmParametersSpi extends AlgorithmParametersSpi {

    /**
     * Digest oid algorithm names.
     */
    private static final Map DIGEST_NAMES = new HashMap();
    
    /**
     * Mac oid algorithm names.
     */
    private static final Map MAC_NAMES = new HashMap();

    /**
     * The password based  authentication object id.  
     */
    public static final String PBM_ALGORITHM_ID = "1.2.840.113533.7.66.13";

    /**
     * The spec of the internal algorithms used by this mac.
     */
    private DHMacParameterSpec macSpec;

    /*
     * Builds the registries.
     */
    static {
        MAC_NAMES.put(PBM_ALGORITHM_ID,          "PBMAC");
        MAC_NAMES.put("1.3.6.1.5.5.8.1.2", "HMACwithSHA1");
        DIGEST_NAMES.put("1.3.14.3.2.26",             "SHA1");
		   br.com.jalvalor.license.License.checkSDKJava();
    }

    /**
     * Initializes this parameter object using the parameters
     * specified in <code>paramSpec</code>.
     *
     * @param paramSpec the parameter specification.
     * 
     * @exception InvalidParameterSpecException 
     *        if the given parameter specification is inappropriate for the
     *        initialization of this parameter object.
     *
     * @see br.com.jalvalor.j128.DHMacParameterSpec  
     */
    public void engineInit(AlgorithmParameterSpec paramSpec)  
            throws InvalidParameterSpecException {
        if(!(paramSpec instanceof DHMacParameterSpec)) {
            throw new InvalidParameterSpecException(
                    "AlgorithmParameterSpec must be a assignable to " +
                    "DHMacParameterSpec");
        }
		   br.com.jalvalor.license.License.checkSDKJava();
        try {
            macSpec =  (DHMacParameterSpec)((DHMacParameterSpec)paramSpec).getSpec();
        } catch (NoSuchAlgorithmException e) {
            throw new InvalidParameterSpecException(
                "Unsupported mac spec:"+paramSpec.getClass() );
        } 
    }

    /**
     * Imports the specified byte array of <code>params</code> DER encoded 
     * parameters and decodes them into this parameter object.
     *
     * @param params the DER encoded parameters as byte array
     *               of a DHBMParameter structure
     * 
     * @exception IOException on decoding errors.
     */
    public void engineInit(byte[] params) throws IOException {
        DHBMParameter dhbmParam = new DHBMParameter();
		   br.com.jalvalor.license.License.checkSDKJava();
        try {
            dhbmParam.decode(params);        
        } catch(DecodingException e) {
            throw new IOException(
                "Error decoding DHBMParameter:"+e.getMessage());
        }
    
        AlgorithmIdentifier oaidParam = dhbmParam.getOwf();
        AlgorithmIdentifier maidParam = dhbmParam.getMac();
    
        String digestName = (String)DIGEST_NAMES.get(oaidParam.getAlgorithm().toString());
        if (digestName == null) {
            throw new IOException("unsupported digest algorithm oid :\"" +
                    oaidParam.getAlgorithm()); 
        }
        String macName = (String)MAC_NAMES.get(maidParam.getAlgorithm().toString());
        if (macName == null) {
            throw new IOException("unsupported mac algorithm oid :\"" +
                    maidParam.getAlgorithm()); 
        }
        
        AlgorithmParameters algParam = null;
                
        // Há casos em que o ASN1Any contém parâmetros mas efetivamente
        // é um ASN.1 NULL (bytes 0x05 0x00).
        if ( maidParam.getParameters() != null && !isNull(maidParam.getParameters())) {
          try {
              algParam = CryptoFactory.getFactory().createAlgorithmParameters(macName);
              algParam.init(maidParam.getBytes());          
          } catch(EncodingException ee) {
              throw new RuntimeException("Unexpected error encoding mac algorithm identifier :"+ee.getMessage());
          } catch (NoSuchAlgorithmException nsae) {
              // No parameters implementation: go on without mac parameters.
          }
        }
        macSpec = new DHMacParameterSpec();
        if (algParam != null) {
            try {
                macSpec.I(digestName, macName, algParam);
            } catch(NoSuchAlgorithmException nsae) {
                throw new IOException("Unsupported mac parameters :\"" +
                    algParam.getAlgorithm() + "\" message :" + 
                    nsae.getMessage());
            } catch (InvalidParameterSpecException e) {
                throw new IOException("Unsupported mac parameters :\"" +
                    algParam.getAlgorithm() + "\" message :" + 
                    e.getMessage());
            }
        } else {
            macSpec.I(digestName, macName); 
        }
    }
    
    /**
     * Checks whether the given ASN1Any holds an ASN.1 NULL.
     */
    private static boolean isNull(ASN1Any aany) {
        ASN1Null ansn = new ASN1Null();
        try {
            aany.copyContent(ansn);
            return true;
        } catch(DecodingException de) {
            return false;
        }
        }
    /**
     * Imports the parameters from <code>params</code>.
     * The format is ignored; the parameters are always decoded
     * as DER.
     * 
     * @param params the encoded parameters.
     * 
     * @param format the name of the decoding scheme. 
     *               Unused.
     * 
     * @exception IOException on decoding errors.
     */
    public void engineInit(byte[] params, String format) throws IOException {
        engineInit(params);
    }
   
    /**
     * Returns the parameters DER encoded as a DHBMParameter structure.
     * 
     * @return the DER encoded parameters.
     * 
     * @exception IOException on encoding errors.
     */
    public byte[] engineGetEncoded() throws IOException {
        
        DHBMParameter dhbmParam = new DHBMParameter();
        
        AlgorithmIdentifier oaidParam = new AlgorithmIdentifier();
        oaidParam.setAlgorithm(macSpec.getMessageDigestOid());
        ASN1Any params = new ASN1Any();
        try {
            params.copyContentFrom(new ASN1Null());
        } catch (EncodingException e) {
            throw new RuntimeException("Unexpeceted exception encoding " +
                    "ASN1Null: " + e.getMessage());
        }
        oaidParam.setParameters(params);
        dhbmParam.setOwf(oaidParam);
        
        AlgorithmParameters algParam = null;
        AlgorithmIdentifier maidParam = null;

        if (macSpec.getMacAlgorithmParameterSpec() != null) {
            try {
                algParam =  CryptoFactory.getFactory().createAlgorithmParameters(macSpec.getMacAlgorithm()); 
                algParam.init(macSpec.getMacAlgorithmParameterSpec());
                maidParam = new AlgorithmIdentifier();
                maidParam.decode(algParam.getEncoded());
            } catch (NoSuchAlgorithmException e) {
                throw new IOException(e.getMessage());
            } catch (InvalidParameterSpecException e) {
                throw new IOException(e.getMessage());
            } catch (DecodingException e) {
                throw new IOException(e.getMessage());                
            }
        } else {
            maidParam = new AlgorithmIdentifier();    
            maidParam.setAlgorithm(macSpec.getMacOid());
            params = new ASN1Any();
            try {
                params.copyContentFrom(new ASN1Null());
            } catch (EncodingException e) {
                throw new RuntimeException("Unexpeceted exception encoding" +
                        " ASN1Null: " + e.getMessage());
            }
            maidParam.setParameters(params);
        }
    
        dhbmParam.setMac(maidParam);
        try {
            return dhbmParam.getBytes();
        } catch (EncodingException e) {
            throw new IOException("Error encoding parameters:" + e);
        }
    }
    
    /**
     * Returns the parameters DER encoded as a DHBMParameter structure.
     * 
     * @param format
     *     The suggested decoding format. Unused.
     * 
     * @return the DER encoded parameters (always the same encoded 
     *             bytes).
     * 
     * @exception IOException
     *      If an encoding error occurs.
     * 
     */
    public byte[] engineGetEncoded(String format) throws IOException {
        return engineGetEncoded();
    }
    
    /**
     * Returns a formatted string describing these parameters.
     *
     * @return a formatted string describing these parameters.
     */
    public String engineToString() {
        return "[DHMacAlgorithmParameters: " + macSpec.toString() + "]";
    }
    
    public AlgorithmParameterSpec engineGetParameterSpec(Class paramsClass)
    throws InvalidParameterSpecException {
        return (AlgorithmParameterSpec)this.macSpec.clone();
    }
}
