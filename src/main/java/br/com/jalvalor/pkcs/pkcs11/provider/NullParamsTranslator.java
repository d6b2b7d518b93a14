/*
 * Parameter translator for algorithms that take no parameters: each method accepts only a null
 * argument, returning null, and rejects anything else with a ParamsTranslatorException.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.pkcs.pkcs11.provider.buffer.ByteBufferRef;

import java.security.AlgorithmParameters;
import java.security.spec.AlgorithmParameterSpec;

public class NullParamsTranslator implements ParamsTranslator 
{

	public AlgorithmParameterSpec translateToSpec(AlgorithmParameters params) throws ParamsTranslatorException 
	{
		// A null argument means no parameters were supplied, which is the only accepted case; any
		// non-null object is refused, even an empty one.
		if (params == null ) return null;
		throw new ParamsTranslatorException("Parameters cannot be used in this algorithm.");
	}

	public ByteBufferRef extractIV(AlgorithmParameterSpec paramSpec) throws ParamsTranslatorException 
	{
		if (paramSpec == null) return null;
		throw new ParamsTranslatorException("Parameters cannot be used in this algorithm.");
	}

	public byte[] translate(AlgorithmParameterSpec spec) throws ParamsTranslatorException 
	{
		if (spec == null)
			return null;
		else
			throw new ParamsTranslatorException("Parameters cannot be used in this algorithm.");
	}
	
	
}
