/*
 * Translates between Java parameter objects and the raw IV bytes a token mechanism takes,
 * accepting only IvParameterSpec or its subclasses. Each method rejects a null argument with
 * ParamsTranslatorException, and a spec of the wrong class is reported with its actual class name.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.strategies;

import br.com.jalvalor.misc.Tools;
import br.com.jalvalor.pkcs.pkcs11.provider.ParamsTranslator;
import br.com.jalvalor.pkcs.pkcs11.provider.ParamsTranslatorException;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.ByteBufferRef;

import java.security.AlgorithmParameters;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;

import org.apache.log4j.Logger;

public class IvParameterSpecTranslator implements ParamsTranslator {
	
	private static final Logger LOGGER = Logger
			.getLogger(IvParameterSpecTranslator.class);

	/**
	 * Asks the AlgorithmParameters for an IvParameterSpec; parameters that cannot yield one are
	 * reported as ParamsTranslatorException with the cause kept.
	 */
	public AlgorithmParameterSpec translateToSpec(AlgorithmParameters params)
			throws ParamsTranslatorException {
		if (params == null)
			throw new ParamsTranslatorException(
					"parameter spec must be non-null");
		try {
			return params.getParameterSpec(IvParameterSpec.class);
		} catch (InvalidParameterSpecException e) {
			throw new ParamsTranslatorException(
					"AlgorithmParameter does not  accept IvParameterSpec conversion",
					e);
		}
	}

	/**
	 * Same checks as translate, but the IV is returned wrapped in a ByteBufferRef instead of as a
	 * bare array.
	 */
	public ByteBufferRef extractIV(AlgorithmParameterSpec spec)
			throws ParamsTranslatorException {
		if (spec == null)
			throw new ParamsTranslatorException(
					"parameter spec must be non-null");
		if (!(spec instanceof IvParameterSpec)) {
			throw new ParamsTranslatorException(new StringBuffer(
					"parameter spec must be subclass of ").append(
					IvParameterSpec.class.getName()).append(" but ").append(
					"is ").append(spec.getClass().getName()).toString());
		}
		IvParameterSpec ivSpec = (IvParameterSpec) spec;
		
		return new ByteBufferRef(ivSpec.getIV());
	}
	
	public byte[] translate(AlgorithmParameterSpec spec)
			throws ParamsTranslatorException {
		if (spec == null)
			throw new ParamsTranslatorException(
					"parameter spec must be non-null");
		if (!(spec instanceof IvParameterSpec)) {
			throw new ParamsTranslatorException(new StringBuffer(
					"parameter spec must be subclass of ").append(
					IvParameterSpec.class.getName()).append(" but is ")
					.append(spec.getClass().getName()).toString());
		}
		IvParameterSpec ivSpec = (IvParameterSpec) spec;
		
		// IvParameterSpec.getIV returns a new copy on each call, so the array logged in hex and
		// the one returned are separate arrays holding the same bytes.
		LOGGER.info(new StringBuffer("spec.getIV(): ").append(Tools.toHex(ivSpec.getIV())).toString());
		return ivSpec.getIV();
	}

}
