/*
 * Converts between the ASN.1 PBEParameter encoding of salt and iteration count and a
 * PBEParameterSpec, in both directions, for the subclasses that extend it.
 */
package br.com.jalvalor.j128.pbe;

import br.com.jalvalor.asn1.DecodingException;
import br.com.jalvalor.asn1.EncodingException;
import br.com.jalvalor.pkcs.pkcs5.asn1.PBEParameter;

import javax.crypto.spec.PBEParameterSpec;

/**
 * generic implementation for PKCS5 and PKCS12 standard parameter marshalling
 */
public abstract class PBEStandardParamsFactory implements PBEParameterValueFactory {

    public PBEParameterSpec createParams(byte[] value, String alias) throws PBEException {
        PBEParameter param = new PBEParameter();
        try {
            param.decode(value);
        } catch (DecodingException e) {
            throw new PBEException("Error decoding parameter value", e);
        }

        // The spec carries no scheme parameters, so PBECipherSpi picks the scheme factory by
        // alias. intValue keeps only the low 32 bits of a larger iteration count.
        return new J128PBEParameterSpec(param.getSalt().getByteArray(), param.getIterationCount().getValue().intValue(), null);
    }

    public byte[] encodeValue(PBEParameterSpec spec) throws PBEException {
        PBEParameter param = new PBEParameter();
        // Only salt and iteration count are encoded. Scheme parameters in a J128PBEParameterSpec
        // are not written.
        param.setSalt(spec.getSalt());
        param.setIterationCount(spec.getIterationCount());
        try {
            return param.getBytes();
        } catch (EncodingException e) {
            throw new PBEException("Error encoding parameter value", e);
        }
    }

}
