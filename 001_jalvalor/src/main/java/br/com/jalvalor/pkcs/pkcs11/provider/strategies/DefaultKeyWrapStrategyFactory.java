/*
 * Builds DefaultKeyWrapStrategy instances for one mechanism, turning Java parameter objects into
 * the byte array the strategy passes to the token. Specs go through a ParamsTranslator, which is a
 * NullParamsTranslator when none is given. A KeyUnwrapSpec is split into its key template and its
 * inner cipher spec before translation. AlgorithmParameters are first converted to a spec by the
 * same translator and then take the spec path.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.strategies;

import br.com.jalvalor.pkcs.pkcs11.Handle;
import br.com.jalvalor.pkcs.pkcs11.MechanismType;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;
import br.com.jalvalor.pkcs.pkcs11.provider.KeyUnwrapSpec;
import br.com.jalvalor.pkcs.pkcs11.provider.KeyWrapStrategy;
import br.com.jalvalor.pkcs.pkcs11.provider.KeyWrapStrategyFactory;
import br.com.jalvalor.pkcs.pkcs11.provider.KeyWrapStrategyFactoryException;
import br.com.jalvalor.pkcs.pkcs11.provider.NullParamsTranslator;
import br.com.jalvalor.pkcs.pkcs11.provider.ParamsTranslator;
import br.com.jalvalor.pkcs.pkcs11.provider.ParamsTranslatorException;
import br.com.jalvalor.pkcs.pkcs11.provider.TokenContext;

import java.security.AlgorithmParameters;
import java.security.spec.AlgorithmParameterSpec;

import org.apache.log4j.Category;

public class DefaultKeyWrapStrategyFactory implements KeyWrapStrategyFactory {

	private static final Category LOGGER = Category
			.getInstance(DefaultKeyWrapStrategyFactory.class.getName());

	private final ParamsTranslator paramsTranslator;

	private final MechanismType mechanism;

	public DefaultKeyWrapStrategyFactory(MechanismType mechanism,
			ParamsTranslator paramsTranslator) {
		super();
		this.mechanism = mechanism;
		this.paramsTranslator = paramsTranslator;
	}

	/**
	 * This constructor never leaves the translator null, since it supplies a NullParamsTranslator.
	 */
	public DefaultKeyWrapStrategyFactory(MechanismType mechanism) {
		super();
		this.mechanism = mechanism;
		this.paramsTranslator = new NullParamsTranslator();
	}

	/**
	 * No template and no mechanism parameters: the strategy gets null for both.
	 */
	public KeyWrapStrategy createKeyWrapStrategy(TokenContext context,
			Handle wrappingKey) throws KeyWrapStrategyFactoryException {
		LOGGER.info("createKeyWrap(TokenContext,Handle)");
		return new DefaultKeyWrapStrategy(context, mechanism,
				wrappingKey);
	}

	public KeyWrapStrategy createKeyWrapStrategy(TokenContext context,
			Handle wrappingKey, AlgorithmParameterSpec spec)
			throws KeyWrapStrategyFactoryException {
		LOGGER
				.info(new StringBuffer("createKeyWrap(TokenContext,Handle,spec:")
						.append(spec).append(")").toString());
		// For a KeyUnwrapSpec the template comes from it and only its cipher spec is translated.
		// For any other spec the template is null and the whole spec is translated. For example,
		// with IvParameterSpecTranslator an IvParameterSpec yields its IV bytes as the mechanism
		// parameters, while a null spec makes that translator throw.
		return new DefaultKeyWrapStrategy(context, mechanism,
				wrappingKey, keyTemplate(spec),
				translateParams(context, cipherSpec(spec)));
	}

	public KeyWrapStrategy createKeyWrapStrategy(TokenContext context,
			Handle wrappingKey, AlgorithmParameters params)
			throws KeyWrapStrategyFactoryException {
		LOGGER
				.info(new StringBuffer(
						"createKeyWrap(TokenContext,Handle,parmas:").append(
						params).append(")").toString());
		return createKeyWrapStrategy(context, wrappingKey, toSpec(params));
	}

	private TemplateAttributeMap keyTemplate(AlgorithmParameterSpec spec) {
		if (spec instanceof KeyUnwrapSpec) {
			return ((KeyUnwrapSpec) spec).getKeyTemplate();
		} else {
			return null;
		}
	}

	private AlgorithmParameterSpec cipherSpec(AlgorithmParameterSpec spec) {
		if (spec instanceof KeyUnwrapSpec) {
			return ((KeyUnwrapSpec) spec).getCipherSpec();
		} else {
			return spec;
		}
	}

	/**
	 * Wraps a ParamsTranslatorException in a KeyWrapStrategyFactoryException, keeping the cause.
	 */
	private byte[] translateParams(TokenContext context,
			AlgorithmParameterSpec spec) throws KeyWrapStrategyFactoryException {
		try {
			return paramsTranslator.translate(spec);
		} catch (ParamsTranslatorException e) {
			throw new KeyWrapStrategyFactoryException(
					"Error converting algorithm parameter spec to byte array",
					e);
		}
	}

	/**
	 * Same error wrapping as translateParams, applied to the AlgorithmParameters-to-spec step.
	 */
	private AlgorithmParameterSpec toSpec(AlgorithmParameters params)
			throws KeyWrapStrategyFactoryException {
		try {
			return paramsTranslator.translateToSpec(params);
		} catch (ParamsTranslatorException e) {
			throw new KeyWrapStrategyFactoryException(
					"Error converting AlgorithmParameters to AlgorithmParameterSpec",
					e);
		}
	}

}
