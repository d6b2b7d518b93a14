/*
 * Builds processing chains for raw RSA (the RSA_X_509 mechanism) on a PKCS#11 token. Each of the
 * four create methods first checks that the token lists RSA_X_509. It then takes a session handle
 * from the token context, packs it into a parameter object, and hands that to a token consumer
 * that feeds endConsumer. A DataBlockBuffer sized by keySize sits in front. Private-key encryption
 * goes through sign-recover and public-key decryption through verify-recover, while the other two
 * directions use a single-part cipher consumer. Block sizes and output sizes both follow the
 * modulus or key size, with no padding room reserved.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.strategies;

import br.com.jalvalor.pkcs.pkcs11.Handle;
import br.com.jalvalor.pkcs.pkcs11.MechanismType;
import br.com.jalvalor.pkcs.pkcs11.SessionHandle;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.CryptokiException;
import br.com.jalvalor.pkcs.pkcs11.provider.ChainFactoryException;
import br.com.jalvalor.pkcs.pkcs11.provider.OutputSizeCalculator;
import br.com.jalvalor.pkcs.pkcs11.provider.TokenContext;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataBlockBuffer;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataConsumer;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS11CipherParams;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS11SignRecoverConsumer;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS11SignRecoverParams;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS11SinglePartCipherConsumer;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS11VerifyRecoverConsumer;

import java.security.SecureRandom;

import org.apache.log4j.Category;

public class RSAX509CipherChainFactory extends RSACipherChainFactory {
	private static final Category cat = Category
			.getInstance(RSAX509CipherChainFactory.class.getName());

	@Override
	public DataConsumer createPrivateEncrypt(TokenContext context, DataConsumer endConsumer, Handle key, int keySize, SecureRandom secureRandom) throws ChainFactoryException {
		if (cat.isDebugEnabled())
			cat.debug("creating RSA_X509_PRIV_ENCRYPT chain");
		// Checked before any session is fetched, so a token without RSA_X_509 fails here with a
		// ChainFactoryException.
		checkHasX509RSA(context);
		PKCS11SignRecoverParams params = createRecoverParams(context, key);
		// Private-key encryption is routed through the sign-recover consumer, with endConsumer
		// downstream of it.
		DataConsumer cons = new PKCS11SignRecoverConsumer(endConsumer, params);
		// keySize goes to the buffer, in line with getBlockSizeEncrypt and getBlockSizeDecrypt,
		// which return the modulus size unchanged.
		return new DataBlockBuffer(keySize, cons);
	}

	@Override
	public DataConsumer createPrivateDecrypt(TokenContext context, DataConsumer endConsumer, Handle key, int keySize) throws ChainFactoryException {
		if (cat.isDebugEnabled())
			cat.debug("creating RSA_X509_PRIV_DECRYPT chain");
		checkHasX509RSA(context);
		// Mode 2 here and 1 in createPublicEncrypt are the only difference between the two
		// single-part chains; the value is passed unchanged into PKCS11CipherParams.
		PKCS11CipherParams params = createParams(context, key,
				2);
		DataConsumer cons = new PKCS11SinglePartCipherConsumer(endConsumer, params);
		return new DataBlockBuffer(keySize, cons);
	}

	@Override
	public DataConsumer createPublicEncrypt(TokenContext context, DataConsumer endConsumer, Handle key, int keySize, SecureRandom secureRandom) throws ChainFactoryException {
		if (cat.isDebugEnabled())
			cat.debug("creating RSA_X509_PUB_ENCRYPT chain");
		checkHasX509RSA(context);
		PKCS11CipherParams params = createParams(context, key,
				1);
		DataConsumer cons = new PKCS11SinglePartCipherConsumer(endConsumer, params);
		return new DataBlockBuffer(keySize, cons);
	}

	@Override
	public DataConsumer createPublicDecrypt(TokenContext context, DataConsumer endConsumer, Handle key, int keySize) throws ChainFactoryException {
		if (cat.isDebugEnabled())
			cat.debug("creating RSA_X509_PUB_DECRYPT chain");
		checkHasX509RSA(context);
		PKCS11SignRecoverParams params = createRecoverParams(context, key);
		// Public-key decryption is the verify-recover counterpart of createPrivateEncrypt and uses
		// the same recover parameters.
		DataConsumer cons = new PKCS11VerifyRecoverConsumer(endConsumer, params);
		return new DataBlockBuffer(keySize, cons);
	}

	@Override
	public int getBlockSizeEncrypt(int modulusSize) {
		return modulusSize;
	}

	@Override
	public int getBlockSizeDecrypt(int modulusSize) {
		return modulusSize;
	}

	/**
	 * Precondition shared by every create method; the message names the missing mechanism.
	 */
	private void checkHasX509RSA(TokenContext context)	throws ChainFactoryException {
		if (!context.hasMechanism(MechanismType.RSA_X_509))
			throw new ChainFactoryException(
					"This algorithm requires RSA_X_509 mechanism");
	}

	/**
	 * Gets the session with getSession(false) and builds cipher params for RSA_X_509 with a null
	 * mechanism parameter, the key and the caller's mode. A CryptokiException while getting the
	 * session is rethrown as ChainFactoryException with the cause kept.
	 */
	private PKCS11CipherParams createParams(TokenContext context, Handle key,
			int mode) throws ChainFactoryException {
		SessionHandle session;
		try {
			session = context.getSession(false).getHandle();
		} catch (CryptokiException e) {
			throw new ChainFactoryException("Error opening token session", e);
		}
		return new PKCS11CipherParams(context.getFunctions(), session, MechanismType.RSA_X_509, null, key, mode);
	}

	/**
	 * Same session lookup and error wrapping as createParams, but it builds recover params, which
	 * take no mode.
	 */
	private PKCS11SignRecoverParams createRecoverParams(TokenContext context, Handle key) throws ChainFactoryException {
		SessionHandle session;
		try {
			session = context.getSession(false).getHandle();
		} catch (CryptokiException e) {
			throw new ChainFactoryException("Error opening token session", e);
		}
		return new PKCS11SignRecoverParams(context.getFunctions(), session, MechanismType.RSA_X_509, null, key);
	}

	@Override
	public OutputSizeCalculator createOutputSizeCalculatorEncrypt(int keySize) {
		// Encryption and decryption share one calculator type, because raw RSA output is sized by
		// whole key blocks either way.
		return new RSAX509OutputSizeCalculator(keySize);
	}

	@Override
	public OutputSizeCalculator createOutputSizeCalculatorDecrypt(int keySize) {
		return new RSAX509OutputSizeCalculator(keySize);
	}

}
