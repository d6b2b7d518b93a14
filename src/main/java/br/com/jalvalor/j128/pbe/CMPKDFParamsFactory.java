/*
 * Turns the DER of a PBMParameter into a J128PBMParameterSpec and back, for the aliases of
 * PBM_CMPSchemeFactory. Decoding reads the salt, owf, iteration count and mac, and keeps only the
 * alg spec that PBM_CMPSchemeFactory finds for the owf and mac pair. Encoding writes that spec's
 * digest and MAC OIDs back, each with NULL parameters.
 */
package br.com.jalvalor.j128.pbe;

import br.com.jalvalor.asn1.ASN1Any;
import br.com.jalvalor.asn1.ASN1Null;
import br.com.jalvalor.asn1.DecodingException;
import br.com.jalvalor.asn1.EncodingException;
import br.com.jalvalor.pkix.cmp.asn1.PBMParameter;
import br.com.jalvalor.pkix.x509.exp.asn1.AlgorithmIdentifier;

import java.util.Set;

import javax.crypto.spec.PBEParameterSpec;

/**
 * Parameters (PBMParameter of RFC 4210) of the PBM_CMP aliases.
 */
public class CMPKDFParamsFactory implements PBEParameterValueFactory {

    /**
     * Shares the alias set of PBM_CMPSchemeFactory, so this factory serves the same aliases that
     * scheme factory creates.
     */
    public Set getAliasSet() {
        return PBM_CMPSchemeFactory.staticGetAliasSet();
    }

    public PBEParameterSpec createParams(byte[] value, String alias) throws PBEException {
        PBMParameter param = new PBMParameter();
        try {
            param.decode(value);
        } catch (DecodingException e) {
            throw new PBEException("Error decoding PBMParameter", e);
        }
        String owf = param.getOwf().getAlgorithm();
        String mac = param.getMac().getAlgorithm();
        // Only the owf and mac OIDs choose the scheme, and their parameters in the encoding are
        // not consulted; an unknown pair ends here as a PBEException.
        PBM_CMPSchemeAlgSpec algSpec = PBM_CMPSchemeFactory.getAlgSpec(owf, mac);
        if (algSpec == null) {
            throw new PBEException("Unsupported owf (" + owf + ") and mac (" + mac + ")");
        }
        return new J128PBMParameterSpec(param.getSalt().getByteArray(),
                param.getIterationCount().getValue().intValue(), new PBM_CMPSchemeParams(algSpec));
    }

    /**
     * Accepts only a J128PBMParameterSpec carrying PBM_CMPSchemeParams, since the OIDs to write
     * come from that params' alg spec.
     */
    public byte[] encodeValue(PBEParameterSpec spec) throws PBEException {
        if (!(spec instanceof J128PBMParameterSpec)
                || !(((J128PBMParameterSpec) spec).getSchemeParams() instanceof PBM_CMPSchemeParams)) {
            throw new PBEException("Invalid spec. Must be " + J128PBMParameterSpec.class.getName() + " with "
                    + PBM_CMPSchemeParams.class.getName());
        }
        PBM_CMPSchemeAlgSpec algSpec = ((PBM_CMPSchemeParams) ((J128PBMParameterSpec) spec).getSchemeParams()).getAlgSpec();
        PBMParameter param = new PBMParameter();
        try {
            param.setSalt(spec.getSalt());
            param.setOwf(algorithmIdentifier(algSpec.getDigestOid()));
            param.setIterationCount(spec.getIterationCount());
            param.setMac(algorithmIdentifier(algSpec.getMacOid()));
            return param.getBytes();
        } catch (EncodingException e) {
            throw new PBEException("Error encoding PBMParameter", e);
        }
    }

    private static AlgorithmIdentifier algorithmIdentifier(String oid) throws EncodingException {
        AlgorithmIdentifier ai = new AlgorithmIdentifier();
        ai.setAlgorithm(oid);
        // The parameters are written as an explicit ASN.1 NULL rather than left absent.
        ai.setParameters(new ASN1Any(new ASN1Null()));
        return ai;
    }
}
