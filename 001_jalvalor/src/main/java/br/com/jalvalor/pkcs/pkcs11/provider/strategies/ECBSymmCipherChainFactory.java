/*
 * Builds the chain of data consumers for ECB symmetric ciphering on a PKCS#11 token, using the ECB
 * mechanism from the chain params and the block size from the inherited calculator. Encryption
 * runs data through a padding block buffer, then the multi-part cipher consumer, then the caller's
 * consumer. Decryption runs a plain block buffer, then the cipher consumer, then a padding buffer
 * before the caller's consumer. The result bundles the outermost consumer with an output size
 * calculator and the block size.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.strategies;

import br.com.jalvalor.pkcs.pkcs11.Handle;
import br.com.jalvalor.pkcs.pkcs11.MechanismType;
import br.com.jalvalor.pkcs.pkcs11.provider.BlockSizeCalculator;
import br.com.jalvalor.pkcs.pkcs11.provider.ChainFactoryException;
import br.com.jalvalor.pkcs.pkcs11.provider.CipherChainFactoryResult;
import br.com.jalvalor.pkcs.pkcs11.provider.ParamsTranslator;
import br.com.jalvalor.pkcs.pkcs11.provider.SimpleOutputSizeCalculator;
import br.com.jalvalor.pkcs.pkcs11.provider.TokenContext;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataBlockBuffer;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataConsumer;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS11CipherParams;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS11MultiPartCipherConsumer;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCSPadStrategy;

import java.security.AlgorithmParameters;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;

public class ECBSymmCipherChainFactory extends SymmetricCipherChainFactory {

	public ECBSymmCipherChainFactory(SymmetricCipherChainParams chainParams,
			ParamsTranslator paramsTranslator,
			BlockSizeCalculator blockSizeCalculator) {
		super(chainParams, paramsTranslator, blockSizeCalculator);
	}

	public CipherChainFactoryResult createChain(TokenContext context, DataConsumer nextConsumer, int opmode,
            Handle key, int keyLength, SecureRandom init) throws ChainFactoryException {
		// Delegates with a null spec; ECB mode uses no IV.
		return createChain(context, nextConsumer, opmode, key, keyLength, (AlgorithmParameterSpec)null, init);
	}
	
	public CipherChainFactoryResult createChain(TokenContext context,
			DataConsumer nextConsumer, int opmode, Handle key, int keyLength,
			AlgorithmParameterSpec spec, SecureRandom init)
			throws ChainFactoryException {
		
		// Chain params that lack an ECB mechanism fail here, before any cipher parameters are
		// built.
		MechanismType ecbMec = chainParams.getECBMec();
		if (ecbMec == null)
			throw new ChainFactoryException(new StringBuffer("Missing ").append(
					ecbMec).toString());

		int blockSize = calcBlockSize(null);

		// The superclass builds the cipher parameters from spec, key, mode and mechanism; the spec
		// is null when the parameterless overload was used.
		PKCS11CipherParams ecbParams = super.createCipherParams(context, spec,
				key, opmode, ecbMec);
		PKCSPadStrategy padStrategy = new PKCSPadStrategy(); 
		// Any mode other than ENCRYPT_MODE takes the decrypt path.
		if (opmode == Cipher.ENCRYPT_MODE) {
			PKCS11MultiPartCipherConsumer innerMostConsumer = new PKCS11MultiPartCipherConsumer(
					nextConsumer, ecbParams);

			// On encrypt, the padding buffer (flag true) sits in front of the cipher, so it works
			// on plaintext; callers write all input to this outer consumer.
			DataConsumer outer = new DataBlockBuffer(blockSize, padStrategy, true, innerMostConsumer);

			return createResult(outer, blockSize,opmode);
		} else {
			// On decrypt, the padding buffer (flag false) sits after the cipher, so it also works
			// on plaintext, and a block buffer without a pad strategy is put in front of the
			// cipher.
			DataBlockBuffer padBuffer = new DataBlockBuffer(blockSize, padStrategy, false, nextConsumer);
			PKCS11MultiPartCipherConsumer innerMostConsumer = new PKCS11MultiPartCipherConsumer(
					padBuffer, ecbParams);

			DataBlockBuffer outerBuffer = new DataBlockBuffer(blockSize, innerMostConsumer);
			
			return createResult(outerBuffer, blockSize, opmode);
		}
	}

	public CipherChainFactoryResult createChain(TokenContext context,
			DataConsumer nextConsumer, int opmode, Handle key, int keyLength,
			AlgorithmParameters params, SecureRandom init)
			throws ChainFactoryException {
		return createChain(context, nextConsumer, opmode, key, keyLength,
				super.translateToSpec(params), init);
	}

	public void toString(StringBuffer buf, String ident) {
		buf.append("\n").append(ident).append("[ECBSymmCipherChainFactory");
		buf.append("\n").append(ident).append("\tchainParams:").append(
				chainParams);
		buf.append("\n").append(ident).append("\tparamsTranslator:").append(
				paramsTranslator);
		buf.append("\n").append(ident).append("]");
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		toString(buf, "");
		return buf.toString();
	}
	
	/**
	 * The calculator gets the block size and an encrypt flag from opmode, so every non-encrypt
	 * mode gets false.
	 */
	private CipherChainFactoryResult createResult(DataConsumer outer, int blockSize, int opmode) {
		SimpleOutputSizeCalculator outputSizeCalculator = new SimpleOutputSizeCalculator(
				blockSize, opmode == Cipher.ENCRYPT_MODE);
		return new CipherChainFactoryResult(outer, outputSizeCalculator, blockSize);
	}


}
