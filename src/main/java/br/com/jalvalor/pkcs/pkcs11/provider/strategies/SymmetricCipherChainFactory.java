/*
 * Base for symmetric cipher chain factories. It holds the algorithm's mechanisms, a translator
 * between JCA parameter specs and token parameter bytes, and a block size calculator.
 * createCipherParams translates the spec to bytes, then takes a session from the context and packs
 * both with the key, mode and chosen mechanism. Translator and session errors are rethrown as
 * ChainFactoryException with the cause kept.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.strategies;

import br.com.jalvalor.pkcs.pkcs11.Handle;
import br.com.jalvalor.pkcs.pkcs11.MechanismType;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.CryptokiException;
import br.com.jalvalor.pkcs.pkcs11.provider.BlockSizeCalculator;
import br.com.jalvalor.pkcs.pkcs11.provider.ChainFactoryException;
import br.com.jalvalor.pkcs.pkcs11.provider.CipherChainFactory;
import br.com.jalvalor.pkcs.pkcs11.provider.ParamsTranslator;
import br.com.jalvalor.pkcs.pkcs11.provider.ParamsTranslatorException;
import br.com.jalvalor.pkcs.pkcs11.provider.TokenContext;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS11CipherParams;

import java.security.AlgorithmParameters;
import java.security.spec.AlgorithmParameterSpec;

public abstract class SymmetricCipherChainFactory implements CipherChainFactory {
	public final SymmetricCipherChainParams chainParams;
	public final ParamsTranslator paramsTranslator;
	public final BlockSizeCalculator blockSizeCalculator;
	public SymmetricCipherChainFactory(SymmetricCipherChainParams chainParams, ParamsTranslator paramsTranslator, BlockSizeCalculator blockSizeCalculator) {
		this.chainParams = chainParams;
		this.paramsTranslator = paramsTranslator;
		this.blockSizeCalculator = blockSizeCalculator;
	}

	/**
	 * The spec is translated before the session is requested, so an invalid spec fails without
	 * calling getSession.
	 */
	public PKCS11CipherParams createCipherParams(
			TokenContext context, 
			AlgorithmParameterSpec paramSpec, 
			Handle key, 
			int mode,
			MechanismType mec) throws ChainFactoryException {
		byte[] params;
		try {
			params = paramsTranslator.translate(paramSpec);
		} catch (ParamsTranslatorException e) {
			throw new ChainFactoryException("Error creating chain", e);
		}
		try {
			return new PKCS11CipherParams(
					context.getFunctions(), 
					context.getSession(false).getHandle(), 
					mec,
					params, 
					key, 
					mode);
		} catch (CryptokiException e) {
			throw new ChainFactoryException("Error opening session in token", e);
		}
	}

	/**
	 * Converts JCA AlgorithmParameters back into a spec, putting the rejected params in the
	 * exception message.
	 */
	public AlgorithmParameterSpec translateToSpec(AlgorithmParameters params)
			throws ChainFactoryException {
		try {
			return paramsTranslator.translateToSpec(params);
		} catch (ParamsTranslatorException e) {
			throw new ChainFactoryException("Invalid params: " + params, e);
		}
	}

	/**
	 * Block size depends on the spec rather than on a fixed value, and is left entirely to the
	 * injected calculator.
	 */
	public int calcBlockSize(AlgorithmParameterSpec paramSpec) {
		return blockSizeCalculator.calcBlockSize(paramSpec);
	}

}
