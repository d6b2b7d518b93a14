/*
 * Holds Diffie-Hellman parameters p, g and an optional private-value length l. They are filled
 * either from a DHParameterSpec or from an encoded PKCS#3 DHParameter, and returned as a spec, as
 * encoded bytes or as text. Static helpers convert between DHParameterSpec, DHParameter and an
 * AlgorithmIdentifier carrying the PKCS#3 DH key agreement identifier, for use elsewhere in the
 * package. An l of zero or less means no private-value length and is left out when encoding or
 * printing.
 */
package br.com.jalvalor.j128;

import br.com.jalvalor.asn1.ASN1Any;
import br.com.jalvalor.asn1.DecodingException;
import br.com.jalvalor.asn1.EncodingException;
import br.com.jalvalor.license.License;
import br.com.jalvalor.pkcs.pkcs3.asn1.DHParameter;
import br.com.jalvalor.pkcs.pkcs3.asn1.PKCS3Constants;
import br.com.jalvalor.pkix.x509.exp.asn1.AlgorithmIdentifier;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.DHParameterSpec;

public class DHAlgorithmParametersSpi extends AlgorithmParametersSpi {
    private BigInteger dh_p;

    private BigInteger dh_g;

    private int l;

    /**
     * Set by either engineInit; the spec variant stores values only while this is false, so a
     * second spec init is ignored, whereas decoding bytes always overwrites.
     */
    private boolean initialized;

    public DHAlgorithmParametersSpi() {
        License.checkSDKJava();
    }

    @Override
    public void engineInit(AlgorithmParameterSpec paramSpec)
            throws InvalidParameterSpecException {
        License.checkSDKJava();
        if (!(paramSpec instanceof DHParameterSpec))
            throw new InvalidParameterSpecException(
                    "Inappropriate parameter specification");

        if (!initialized) {
            dh_p = ((DHParameterSpec) paramSpec).getP();
            dh_g = ((DHParameterSpec) paramSpec).getG();
            l = ((DHParameterSpec) paramSpec).getL();
            initialized = true;
        }
    }

    static DHParameterSpec decodeSpec(DHParameter param) {

        DHParameterSpec spec = null;
        // The three-argument constructor is used only when the encoding carries a private-value
        // length; the two-argument one leaves l at 0.
        if (param.hasPrivateValueLength()) {

            spec = new DHParameterSpec(param.getPrime().getValue(), param
                    .getBase().getValue(), param.getPrivateValueLength()
                    .getValue().intValue());
        } else
            spec = new DHParameterSpec(param.getPrime().getValue(), param
                    .getBase().getValue());
        return spec;
    }

    static DHParameterSpec decodeSpec(AlgorithmIdentifier ai)
            throws DecodingException {
        // Returns null for any other algorithm, and otherwise decodes the identifier's parameter
        // content as a DHParameter.
        if (!ai.getAlgorithm().equals(PKCS3Constants.DHKEYAGREEMENT))
            return null;
        DHParameter param = new DHParameter();
        ai.getParameters().copyContent(param);
        return decodeSpec(param);

    }

    @Override
    public void engineInit(byte[] params) throws IOException {
        DHParameterSpec spec = null;
        try {

            DHParameter param = new DHParameter();
            // The bytes must be a bare DER DHParameter, not one wrapped in an AlgorithmIdentifier.
            param.decode(params);
            spec = decodeSpec(param);
            if (spec == null) {
                throw new IOException(
                        "Invalid encoded key: Algorithm Identifier is not DH Key Agreement");
            }
        } catch (DecodingException e) {
            // A decoding failure is reported as an IOException carrying the decoder's message.
            throw new IOException("Error decoding Diffie-Hellman parameter :"
                    + e.getMessage());
        }

        dh_p = spec.getP();
        dh_g = spec.getG();
        l = spec.getL();
        initialized = true;
    }

    @Override
    public void engineInit(byte[] params, String format) throws IOException {
        // The format name is ignored, so every format is decoded the same way.
        engineInit(params);
    }

    @Override
    public AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
            throws InvalidParameterSpecException {
        Class dhParamSpec = null;
        try {
            dhParamSpec = Class.forName("javax.crypto.spec.DHParameterSpec");
        } catch (Exception e) {
            throw new InvalidParameterSpecException(
                    "Unsuported DH parameter specification: " + e.getMessage());
        }

        // A new DHParameterSpec is returned when the requested class is DHParameterSpec or a
        // subclass.
        if (dhParamSpec.isAssignableFrom(paramSpec))
            return new DHParameterSpec(dh_p, dh_g, l);

        throw new InvalidParameterSpecException(
                "Invalid DH parameter specification: wrong argument\u00b4s type");
    }

    static AlgorithmIdentifier getAlgorithmIdentifier(DHParameterSpec spec)
            throws EncodingException {
        AlgorithmIdentifier ai = new AlgorithmIdentifier();
        ai.setAlgorithm(PKCS3Constants.DHKEYAGREEMENT);
        DHParameter param = getDHParameter(spec);
        // The DHParameter is wrapped as an ASN1Any so it can stand as the identifier's parameters.
        ai.setParameters(new ASN1Any(param));
        return ai;
    }

    static DHParameter getDHParameter(DHParameterSpec spec) {
        DHParameter param = new DHParameter();
        param.setPrime(spec.getP());
        param.setBase(spec.getG());
        // The private-value length is written only when positive, matching the optional field that
        // decodeSpec checks.
        if (spec.getL() > 0) {
            param.setPrivateValueLength(spec.getL());
        }
        return param;
    }

    @Override
    public byte[] engineGetEncoded() throws IOException {
        DHParameterSpec spec;
        try {
            // A non-positive l gives the two-argument spec, so the encoding has only prime and
            // base.
            if (l <= 0)
                spec = new DHParameterSpec(dh_p, dh_g);
            else
                spec = new DHParameterSpec(dh_p, dh_g, l);
            return getDHParameter(spec).getBytes();
        } catch (EncodingException e) {
            throw new IOException("Error encoding Diffie-Helman parameter spec");
        }
    }

    @Override
    public byte[] engineGetEncoded(String format) throws IOException {
        // Only one encoding exists, so the format name has no effect.
        return engineGetEncoded();
    }

    @Override
    public String engineToString() {
        // Prints p and g in decimal, one tab-indented line each, plus an l line only when l is
        // positive.
        StringBuffer strbuf = new StringBuffer();
        strbuf.append("Opaque Diffie-Hellman parameters:\n");
        strbuf.append("\tp: ").append(dh_p).append("\n");
        strbuf.append("\tg: ").append(dh_g).append("\n");
        if (l > 0) {
            strbuf.append("\tl: ").append(l).append("\n");
        }
        return strbuf.toString();
    }
}
