/*
 * Converts cipher parameters for a token: AlgorithmParameters into a spec, a spec into mechanism
 * parameter bytes, and the IV of a spec into a ByteBufferRef; failures raise
 * ParamsTranslatorException.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import java.security.AlgorithmParameters;
import java.security.spec.AlgorithmParameterSpec;

import br.com.jalvalor.pkcs.pkcs11.provider.buffer.ByteBufferRef;

/**
 * Turns cipher parameters into the mechanism parameters of a token.
 */
public interface ParamsTranslator {

	AlgorithmParameterSpec translateToSpec(AlgorithmParameters params) throws ParamsTranslatorException;

	ByteBufferRef extractIV(AlgorithmParameterSpec paramSpec) throws ParamsTranslatorException;

	byte[] translate(AlgorithmParameterSpec paramSpec) throws ParamsTranslatorException;
}
