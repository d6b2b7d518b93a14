/*
 * Shared base for symmetric-cipher chain factories. The ParamsTranslator turns a JCA parameter
 * spec into raw mechanism parameter bytes, which go with the caller's mechanism, key handle and
 * mode into PKCS11CipherParams on the context's session. Block size and the reverse spec
 * translation are delegated to the injected helpers.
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

/**
 * Base factory for cipher chains of symmetric algorithms.
 */

public abstract class SymmetricCipherChainFactory implements CipherChainFactory
{
	/**
	 * The three collaborators are set once in the constructor and exposed as public final fields.
	 */
	public final ParamsTranslator paramsTranslator;

	public final BlockSizeCalculator blockSizeCalculator;
	
	public final SymmetricCipherChainParams chainParams;

	public SymmetricCipherChainFactory(SymmetricCipherChainParams chainParams,
						 			   ParamsTranslator paramsTranslator,
						 			   BlockSizeCalculator blockSizeCalculator)
	{
		this.chainParams = chainParams;
		this.paramsTranslator = paramsTranslator;
		this.blockSizeCalculator = blockSizeCalculator;
	}

	/**
	 * Translation and session failures are both wrapped as ChainFactoryException but carry
	 * different messages, so the log shows which step failed.
	 */
	public PKCS11CipherParams createCipherParams(TokenContext tokenContext,
			AlgorithmParameterSpec algorithmParameterSpec, Handle hKey,
			int cipherMode, MechanismType mechanism)
			throws ChainFactoryException {
		byte[] paramContent;
		try {
			paramContent = paramsTranslator
					.translate(algorithmParameterSpec);
		} catch (ParamsTranslatorException e) {
			throw new ChainFactoryException("Error creating chain", e);
		}
		try {
			PKCS11CipherParams cipherParams = new PKCS11CipherParams(
					tokenContext.getFunctions(), tokenContext.getSession(false)
							.getHandle(), mechanism, paramContent, hKey,
							cipherMode);
			return cipherParams;
		} catch (CryptokiException e) {
			// translates PKCS#11 exception
			throw new ChainFactoryException("Error opening session in token", e);
		}
	}

	/**
	 * Turns JCA AlgorithmParameters into a spec; on failure the params' string form goes into the
	 * message.
	 */
	public AlgorithmParameterSpec translateToSpec(AlgorithmParameters params) throws ChainFactoryException
	{
		try
		{
			return paramsTranslator.translateToSpec(params);
		}
		catch (ParamsTranslatorException e)
		{
			throw new ChainFactoryException("Invalid params: " + params, e);
		}
	}

	public int calcBlockSize(AlgorithmParameterSpec algorithmSpec)
	{
		return blockSizeCalculator.calcBlockSize(algorithmSpec);
	}

}
