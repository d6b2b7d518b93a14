/*
 * Produces the mechanism parameter bytes of a MAC from its mechanism, parameter spec and MAC
 * length, using the LocalEncoder given.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import java.security.spec.AlgorithmParameterSpec;

import br.com.jalvalor.pkcs.pkcs11.LocalEncoder;
import br.com.jalvalor.pkcs.pkcs11.MechanismType;

/**
 * Encodes the mechanism parameters of a MAC.
 */
public interface MacParamEncoder {

	byte[] encodeMacParams(LocalEncoder enc, MechanismType mec, AlgorithmParameterSpec spec, int macLength);
}
