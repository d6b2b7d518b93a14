/*
 * MAC parameter encoder that ignores all of its arguments and produces no encoded parameters.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.pkcs.pkcs11.LocalEncoder;
import br.com.jalvalor.pkcs.pkcs11.MechanismType;

import java.security.spec.AlgorithmParameterSpec;

public class NullMacParamEncoder implements MacParamEncoder {

    public byte[] encodeMacParams(LocalEncoder enc, MechanismType mec, AlgorithmParameterSpec spec, int macLength)
    {
    	// Returns null for every mechanism, spec and MAC length.
    	return null;
    }
}
