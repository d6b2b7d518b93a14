/*
 * Holds DH-based MAC parameters as a DHMacParameterSpec and moves them between that spec form and
 * the encoded DHBMParameter form, a one-way-function (digest) AlgorithmIdentifier paired with a
 * MAC AlgorithmIdentifier. Decoding maps each identifier's OID to an algorithm name through two
 * static tables. It then builds the spec with or without MAC-specific AlgorithmParameters,
 * depending on whether the MAC identifier carries non-NULL parameters. Encoding reverses this,
 * writing explicit ASN.1 NULL parameters wherever no MAC parameters exist. Encoding, toString and
 * getParameterSpec all read dbmSpec, so an engineInit call must succeed first.
 */
package br.com.jalvalor.j128;

import br.com.jalvalor.asn1.ASN1Any;
import br.com.jalvalor.asn1.ASN1Null;
import br.com.jalvalor.asn1.DecodingException;
import br.com.jalvalor.asn1.EncodingException;
import br.com.jalvalor.jca.CryptoFactory;
import br.com.jalvalor.license.License;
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

public class DHMacAlgorithmParametersSpi extends AlgorithmParametersSpi {

    /**
     * Digest OID string to digest name, used for the owf field; an OID absent here makes
     * engineInit(byte[]) fail with IOException.
     */
    private static final Map oid2dig = new HashMap();
    /**
     * MAC OID string to the MAC algorithm name later passed to DHMacParameterSpec.init and
     * CryptoFactory.
     */
    private static final Map oid2mac = new HashMap();

    public static final String PBM_ALGORITHM_ID = "1.2.840.113533.7.66.13";

    /**
     * Always holds the result of getSpec() rather than the object first built or passed in; null
     * until an engineInit call succeeds.
     */
    private DHMacParameterSpec dbmSpec;

    static {
        oid2mac.put(PBM_ALGORITHM_ID, "PBMAC");
        oid2mac.put("1.3.6.1.5.5.8.1.2", "HMACwithSHA1");
        oid2dig.put("1.3.14.3.2.26", "SHA1");
        // Runs once, when the class is loaded, in addition to the checks in each engineInit.
        License.checkSDKJava();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.security.AlgorithmParametersSpi#engineInit(java.security
     * .spec.AlgorithmParameterSpec)
     */
    public void engineInit(AlgorithmParameterSpec paramSpec)
            throws InvalidParameterSpecException {
        // The type check runs before the license check, so a wrong spec type fails with
        // InvalidParameterSpecException either way.
        if (!(paramSpec instanceof DHMacParameterSpec)) {
            throw new InvalidParameterSpecException(
                    "AlgorithmParameterSpec must be "
                            + "a assignable to DHMacParameterSpec");
        };
        License.checkSDKJava();
        try {
            // A NoSuchAlgorithmException from getSpec() becomes InvalidParameterSpecException
            // naming the spec's class.
            dbmSpec = (DHMacParameterSpec) ((DHMacParameterSpec) paramSpec)
                    .getSpec();
        } catch (NoSuchAlgorithmException e) {
            throw new InvalidParameterSpecException("Unsupported mac spec:"
                    + paramSpec.getClass());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.security.AlgorithmParametersSpi#engineInit(byte[])
     */
    public void engineInit(byte[] params) throws IOException {
        DHBMParameter param = new DHBMParameter();
        License.checkSDKJava();
        try {
            param.decode(params);
        } catch (DecodingException e) {
            throw new IOException("Error decoding DHBMParameter:"
                    + e.getMessage());
        }
        // Both OIDs are looked up in string form; the digest is checked first, so a bad digest OID
        // is reported even when the MAC OID is also unknown.
        AlgorithmIdentifier owf = param.getOwf();
        AlgorithmIdentifier macAid = param.getMac();
        String digestAlgorithm = (String) (oid2dig.get(owf.getAlgorithm()
                .toString()));
        if (digestAlgorithm == null) {
            throw new IOException("unsupported digest algorithm oid :\""
                    + owf.getAlgorithm());
        }
        String macAlgorithm = (String) oid2mac.get(macAid.getAlgorithm()
                .toString());
        if (macAlgorithm == null) {
            throw new IOException("unsupported mac algorithm oid :\""
                    + macAid.getAlgorithm());
        }

        AlgorithmParameters macAlgorithmParameters = null;
        // MAC parameters are loaded only when the identifier has parameters whose content is not
        // ASN.1 NULL; absent or NULL parameters lead to the two-argument init below.
        if (macAid.getParameters() != null && !checkNull(macAid.getParameters())) {
            try {
                macAlgorithmParameters = CryptoFactory.getFactory()
                        .createAlgorithmParameters(macAlgorithm);
                // The whole encoded MAC AlgorithmIdentifier is passed, not just its parameters
                // field; engineGetEncoded relies on the same shape when it decodes
                // params.getEncoded() as an AlgorithmIdentifier.
                macAlgorithmParameters.init(macAid.getBytes());
            } catch (EncodingException e) {
                throw new RuntimeException(
                        "Unexpected error encoding mac algorithm identifier :"
                                + e.getMessage());
            } catch (NoSuchAlgorithmException e) {
                // falls back to initializing without mac parameters
            }
        }

        dbmSpec = new DHMacParameterSpec();
        // Also null when NoSuchAlgorithmException was swallowed above, so an unknown MAC parameter
        // type falls back to the name-only init.
        if (macAlgorithmParameters != null) {
            try {
                dbmSpec.init(digestAlgorithm, macAlgorithm,
                        macAlgorithmParameters);
            } catch (NoSuchAlgorithmException e) {
                throw new IOException("Unsupported mac parameters :\""
                        + macAlgorithmParameters.getAlgorithm()
                        + "\" message :" + e.getMessage());
            } catch (InvalidParameterSpecException e) {
                throw new IOException("Unsupported mac parameters :\""
                        + macAlgorithmParameters.getAlgorithm()
                        + "\" message :" + e.getMessage());
            }
        } else {
            dbmSpec.init(digestAlgorithm, macAlgorithm);
        }
        try {
            // Normalised through getSpec() the same way engineInit(AlgorithmParameterSpec) does,
            // so both paths store the same kind of object.
            dbmSpec = (DHMacParameterSpec) dbmSpec.getSpec();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException("Unsupported mac spec:" + e.getMessage());
        }

    }

    /**
     * Returns true only when the content decodes as ASN1Null; any DecodingException means the
     * parameters hold something else.
     */
    private static boolean checkNull(ASN1Any any) {
        ASN1Null n = new ASN1Null();
        try {
            any.copyContent(n);
            return true;
        } catch (DecodingException e) {
            return false;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.security.AlgorithmParametersSpi#engineInit(byte[],
     * java.lang.String)
     */
    public void engineInit(byte[] params, String format) throws IOException {
        // The format string is ignored; every format is decoded as DHBMParameter.
        engineInit(params);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.security.AlgorithmParametersSpi#engineGetEncoded()
     */
    public byte[] engineGetEncoded() throws IOException {
        DHBMParameter param = new DHBMParameter();
        AlgorithmIdentifier aid = new AlgorithmIdentifier();
        // The owf identifier is always written with an explicit NULL parameter, whatever
        // parameters were present when decoding.
        aid.setAlgorithm(dbmSpec.getMessageDigestOid());
        ASN1Any any = new ASN1Any();
        try {
            any.copyContentFrom(new ASN1Null());
        } catch (EncodingException e) {
            throw new RuntimeException(
                    "Unexpeceted exception encoding ASN1Null: " + e.getMessage());
        }
        aid.setParameters(any);
        param.setOwf(aid);
        if (dbmSpec.getMacAlgorithmParameterSpec() != null) {
            try {
                AlgorithmParameters params = CryptoFactory.getFactory()
                        .createAlgorithmParameters(dbmSpec.getMacAlgorithm());
                params.init(dbmSpec.getMacAlgorithmParameterSpec());
                aid = new AlgorithmIdentifier();
                aid.decode(params.getEncoded());
            } catch (NoSuchAlgorithmException e) {
                throw new IOException(e.getMessage());
            } catch (InvalidParameterSpecException e) {
                throw new IOException(e.getMessage());
            } catch (DecodingException e) {
                throw new IOException(e.getMessage());
            }
        } else {
            // Without MAC parameters, the MAC OID is written with a NULL parameter, which
            // checkNull treats as "no parameters" on re-decode. This keeps the round trip on the
            // two-argument init.
            aid = new AlgorithmIdentifier();
            aid.setAlgorithm(dbmSpec.getMacOid());
            any = new ASN1Any();
            try {
                any.copyContentFrom(new ASN1Null());
            } catch (EncodingException e) {
                throw new RuntimeException(
                        "Unexpeceted exception encoding ASN1Null: "
                                + e.getMessage());
            }
            aid.setParameters(any);
        }
        param.setMac(aid);
        try {
            return param.getBytes();
        } catch (EncodingException e) {
            throw new IOException("Error encoding parameters:" + e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.security.AlgorithmParametersSpi#engineGetEncoded(java.
     * lang.String)
     */
    public byte[] engineGetEncoded(String format) throws IOException {
        // The format string is ignored; the output matches engineGetEncoded().
        return engineGetEncoded();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.security.AlgorithmParametersSpi#engineToString()
     */
    public String engineToString() {
        // Depends on dbmSpec having been set by an engineInit call.
        return "[DHMacAlgorithmParameters: " + dbmSpec.toString() + "]";
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.security.AlgorithmParametersSpi#engineGetParameterSpec(
     * java.lang.Class)
     */
    public AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
            throws InvalidParameterSpecException {
        // Returns dbmSpec.clone() whatever class is requested; the paramSpec argument is not
        // consulted.
        return (AlgorithmParameterSpec) dbmSpec.clone();
    }

}
