/*
 * Builds raw RSA_X_509 cipher chains for private and public encryption and decryption. Each
 * factory method first checks that the token lists RSA_X_509, builds parameters on the context's
 * session, wraps the matching single-part token consumer, and puts a DataBlockBuffer sized by
 * blockSize in front. Private-key encryption runs as a token sign-recover and public-key
 * decryption as verify-recover, while the other two use the cipher consumer in encrypt or decrypt
 * mode.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.strategies;

import br.com.jalvalor.pkcs.pkcs11.Handle;
import br.com.jalvalor.pkcs.pkcs11.MechanismType;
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

import javax.crypto.Cipher;

import org.apache.log4j.Category;

public class RSAX509CipherChainFactory extends RSACipherChainFactory {
	private static final Category LOG = Category
			.getInstance(RSAX509CipherChainFactory.class);

	/**
	 * Encrypting with the private key runs as a token sign-recover, whose output goes to
	 * outConsumer.
	 */
	public DataConsumer createPrivateEncrypt(TokenContext tokenContext,
			DataConsumer outConsumer, Handle hKey, int blockSize,
			SecureRandom random) throws ChainFactoryException {
		if (LOG.isDebugEnabled())
			LOG.debug("creating RSA_X509_PRIV_ENCRYPT chain");

		checkX509Mechanism (tokenContext);

		PKCS11SignRecoverParams params = createSignRecoverParams(tokenContext, hKey);
		PKCS11SignRecoverConsumer declConsumer = new
			PKCS11SignRecoverConsumer(outConsumer, params);
		DataConsumer blockBuffer = new DataBlockBuffer(blockSize, declConsumer);
		return blockBuffer;
	}

	/**
	 * Decrypting with the private key uses the ordinary cipher consumer in DECRYPT_MODE.
	 */
	public DataConsumer createPrivateDecrypt (TokenContext tokenContext,
			DataConsumer outConsumer, Handle hKey, int blockSize)
			throws ChainFactoryException {
		if (LOG.isDebugEnabled())
			LOG.debug("creating RSA_X509_PRIV_DECRYPT chain");
		
		checkX509Mechanism (tokenContext);
		
		PKCS11CipherParams params = createCipherParams(tokenContext, hKey,
			Cipher.DECRYPT_MODE);
		PKCS11SinglePartCipherConsumer declConsumer = new
			PKCS11SinglePartCipherConsumer(outConsumer, params);
		DataConsumer blockBuffer = new DataBlockBuffer(blockSize, declConsumer);
		return blockBuffer;
	}

	public DataConsumer createPublicEncrypt(TokenContext tokenContext,
			DataConsumer outConsumer, Handle hKey, int blockSize,
			SecureRandom random) throws ChainFactoryException {
		if (LOG.isDebugEnabled())
			LOG.debug("creating RSA_X509_PUB_ENCRYPT chain");

		checkX509Mechanism (tokenContext);
		
		PKCS11CipherParams params = createCipherParams(tokenContext, hKey,
				Cipher.ENCRYPT_MODE);
		PKCS11SinglePartCipherConsumer declConsumer = new
			PKCS11SinglePartCipherConsumer(outConsumer, params);
		DataConsumer blockBuffer = new DataBlockBuffer(blockSize, declConsumer);
		return blockBuffer;
	}

	/**
	 * Reverses createPrivateEncrypt: the public key's verify-recover returns the data, reusing the
	 * sign-recover parameters since both take the same mechanism, session and key.
	 */
	public DataConsumer createPublicDecrypt(TokenContext tokenContext,
			DataConsumer outConsumer, Handle hKey, int blockSize)
			throws ChainFactoryException {
		if (LOG.isDebugEnabled())
			LOG.debug("creating RSA_X509_PUB_DECRYPT chain");

		checkX509Mechanism (tokenContext);
		
		PKCS11SignRecoverParams params = createSignRecoverParams(tokenContext, hKey);
		PKCS11VerifyRecoverConsumer declConsumer =
			new PKCS11VerifyRecoverConsumer(outConsumer, params);
		DataConsumer blockBuffer = new DataBlockBuffer(blockSize, declConsumer);
		return blockBuffer;
	}

	/**
	 * Raw RSA reserves no padding bytes, so the block size in both directions is the keySize
	 * argument unchanged; for example 256 gives 256.
	 */
	public int getBlockSizeEncrypt(int keySize) {
		return keySize;
	}

	public int getBlockSizeDecrypt(int keySize) {
		return keySize;
	}

	/**
	 * Runs before any session work, so a token without RSA_X_509 fails before parameters are
	 * built.
	 */
	private void checkX509Mechanism (TokenContext tokenContext)
		throws ChainFactoryException {
			if (!tokenContext.hasMechanism(MechanismType.RSA_X_509))
				throw new ChainFactoryException ("This algorithm requires " +
					"RSA_X_509 mechanism");
	}
	
	/**
	 * cipherMode is a javax.crypto.Cipher constant passed through unchanged; RSA_X_509 takes no
	 * mechanism parameter, hence null, and a CryptokiException from getSession is rewrapped.
	 */
	private PKCS11CipherParams createCipherParams(TokenContext tokenContext,
			Handle hKey, int cipherMode)
		throws ChainFactoryException {
		try{

			PKCS11CipherParams cipherParams =
					   new PKCS11CipherParams(tokenContext.getFunctions(),
							   				  tokenContext.getSession(false).getHandle(),
							   				  MechanismType.RSA_X_509,
							   				  null,
							   				  hKey,
							   				  cipherMode);
			return cipherParams;
		} catch (CryptokiException e) {
			throw new ChainFactoryException("Error opening token session", e);
		}
	}

	/**
	 * Used for both the sign-recover and verify-recover consumers.
	 */
	private PKCS11SignRecoverParams createSignRecoverParams(
			TokenContext tokenContext, Handle hKey)
			throws ChainFactoryException {
		try {
			PKCS11SignRecoverParams cipherParams = new PKCS11SignRecoverParams(
					tokenContext.getFunctions(), tokenContext.getSession(false)
							.getHandle(), MechanismType.RSA_X_509, null, hKey);
			return cipherParams;
		} catch (CryptokiException e) {
			throw new ChainFactoryException("Error opening token session", e);
		}
	}

    
    /**
     * Both directions use an RSAX509OutputSizeCalculator built from the same keySize.
     */
    public OutputSizeCalculator createOutputSizeCalculatorEncrypt (int keySize) {
        return new RSAX509OutputSizeCalculator (keySize);
    }

    public OutputSizeCalculator createOutputSizeCalculatorDecrypt (int keySize) {
        return new RSAX509OutputSizeCalculator (keySize);
    }

}
