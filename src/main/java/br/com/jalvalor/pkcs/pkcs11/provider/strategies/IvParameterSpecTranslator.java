/*
 * Translates IV-based cipher parameters between the JCA forms and what the token calls need. It
 * turns AlgorithmParameters into an IvParameterSpec, and it turns an IvParameterSpec into raw IV
 * bytes or a ByteBufferRef over them. Null or non-IvParameterSpec input is rejected with
 * ParamsTranslatorException instead of returning null.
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

	private static final Logger log = Logger.getLogger(IvParameterSpecTranslator.class);

	public IvParameterSpecTranslator() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see br.com.jalvalor.pkcs.pkcs11.provider.ParamsTranslator#translateToSpec(java.security.AlgorithmParameters)
	 */
	public AlgorithmParameterSpec translateToSpec(AlgorithmParameters params)
			throws ParamsTranslatorException {
		// Null is rejected up front so callers always get either a spec or an exception.
		if (params == null)
			throw new ParamsTranslatorException(
					"parameter spec must be non-null");
		try {
			// Fails when the parameters cannot be expressed as an IvParameterSpec, for example
			// ones with no IV.
			return params.getParameterSpec(IvParameterSpec.class);
		} catch (InvalidParameterSpecException e) {
			throw new ParamsTranslatorException(
					"AlgorithmParameter does not  accept IvParameterSpec conversion",
					e);
		}

	}

	public ByteBufferRef extractIV(AlgorithmParameterSpec paramSpec)
			throws ParamsTranslatorException {
		if (paramSpec == null)
			throw new ParamsTranslatorException(
					"parameter spec must be non-null");
		// A spec of any other class is rejected by name, giving both the expected and the actual
		// class in the message.
		if (!(paramSpec instanceof IvParameterSpec))
			throw new ParamsTranslatorException(
					"parameter spec must be subclass of "
							+ IvParameterSpec.class.getName() + " but is "
							+ paramSpec.getClass().getName());
		IvParameterSpec spec = (IvParameterSpec) paramSpec;

		// Only the IV bytes are kept, wrapped in a ByteBufferRef.
		return new ByteBufferRef(spec.getIV());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see br.com.jalvalor.pkcs.pkcs11.provider.ParamsTranslator#translate(java.security.spec.AlgorithmParameterSpec)
	 */
	public byte[] translate(AlgorithmParameterSpec paramSpec)
			throws ParamsTranslatorException {
		if (paramSpec == null)
			throw new ParamsTranslatorException(
					"parameter spec must be non-null");
		if (!(paramSpec instanceof IvParameterSpec))
			throw new ParamsTranslatorException(
					"parameter spec must be subclass of "
							+ IvParameterSpec.class.getName() + " but is "
							+ paramSpec.getClass().getName());
		IvParameterSpec spec = (IvParameterSpec) paramSpec;
		log.info("spec.getIV(): " + Tools.toHex(spec.getIV()));
		// The IV bytes themselves serve as the mechanism parameter bytes, with no length check or
		// added encoding.
		return spec.getIV();
	}
}
