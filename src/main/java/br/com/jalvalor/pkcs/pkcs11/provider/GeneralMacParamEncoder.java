package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.pkcs.pkcs11.LocalEncoder;
import br.com.jalvalor.pkcs.pkcs11.MechanismType;

import java.security.spec.AlgorithmParameterSpec;

/**
 * {@link MacParamEncoder} that encodes only the MAC length in bytes.
 */
public class GeneralMacParamEncoder implements MacParamEncoder {
    public byte[] encodeMacParams(LocalEncoder enc, MechanismType mec,
            AlgorithmParameterSpec spec, int macLength) {
        return enc.encodeULong(macLength);
    }
}
