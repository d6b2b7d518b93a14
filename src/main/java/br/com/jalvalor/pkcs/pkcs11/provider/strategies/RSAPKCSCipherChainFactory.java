/*
 * Builds chains of DataConsumer stages that run RSA with PKCS#1 v1.5 padding on a PKCS#11 token,
 * one chain per direction: private or public key, encrypt or decrypt. Each create method picks a
 * path by the mechanisms the token reports. With RSA_PKCS the token pads and unpads itself. With
 * only RSA_X_509, raw RSA runs on the token and a DataTransformFilter adds or strips the padding
 * in software. Chains are built from the end backwards: the end consumer is wrapped by the token
 * stage and the filter, and a DataBlockBuffer at the outer edge cuts the input into blocks.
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
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataTransformFilter;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS11CipherParams;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS11SignParams;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS11SignRecoverConsumer;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS11SignRecoverParams;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS11SinglePartCipherConsumer;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS11SinglePartSignConsumer;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS11VerifyRecoverConsumer;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS1DecDataTransformStrategy;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS1EncDataTransformStrategy;

import java.security.SecureRandom;

import org.apache.log4j.Category;

/**
 * A cipher chain factory for PKCS1 padding of RSA.
 */
public class RSAPKCSCipherChainFactory extends RSACipherChainFactory {
    /**
     * Logger.
     */
    private static final Category cat = Category.getInstance(RSAPKCSCipherChainFactory.class.getName());

    /**
     * @see RSACipherChainFactory#createPrivateEncrypt(TokenContext,
     *      DataConsumer, Handle, int, SecureRandom)
     */
    @Override
	public DataConsumer createPrivateEncrypt(TokenContext context, DataConsumer endConsumer, Handle key, int keySize,
            SecureRandom secureRandom) throws ChainFactoryException {
        if (cat.isDebugEnabled()) {
            cat.debug("creating RSA_PKCS_PRIV_ENCRYPT chain");
        }
        DataConsumer cons;
        // When the token reports both mechanisms, RSA_PKCS is chosen and the software padding path
        // is not built.
        if (context.hasMechanism(MechanismType.RSA_PKCS)) {
            // SINGLE PART SIGN with RSA_PKCS, if available
            cons = new PKCS11SinglePartSignConsumer(endConsumer, createSignParams(context, MechanismType.RSA_PKCS, key));
            // PKCS#1 v1.5 padding takes at least 11 bytes of each modulus-sized block, so
            // plaintext blocks are keySize - 11. For example, a 128-byte modulus gives 117-byte
            // blocks.
            cons = new DataBlockBuffer(keySize - 11, cons);
        } else if (context.hasMechanism(MechanismType.RSA_X_509)) {
            // raw RSA on the token, PKCS1 padding applied in software
            PKCS11SignRecoverParams params = createRecoverParams(context, key);
            // Sign-recover with the RSA_X_509 mechanism set by createRecoverParams does the raw
            // private-key operation. It runs on blocks that the filter below has already padded to
            // full modulus size.
            cons = new PKCS11SignRecoverConsumer(endConsumer, params);
            // The filter sits in front of the token stage, so data is padded before the raw
            // operation. This path passes 1 to the strategy where createPublicEncrypt passes 2,
            // and createPublicDecrypt strips with a matching 1.
            cons = new DataTransformFilter(new PKCS1EncDataTransformStrategy(1, keySize, secureRandom), cons);
            // Returns here instead of at the shared return below; the result is the same
            // buffer-wrapped chain.
            return new DataBlockBuffer(keySize - 11, cons);
        } else {
            // Reached when the token offers neither mechanism, so no chain is built.
            throw new ChainFactoryException("One of these mechanisms must be supported :" + MechanismType.RSA_PKCS
                    + ", " + MechanismType.RSA_X_509);
        }

        return cons;
    }

    /**
     * @see RSACipherChainFactory#createPrivateDecrypt(TokenContext,
     *      DataConsumer, Handle, int)
     */
    @Override
	public DataConsumer createPrivateDecrypt(TokenContext context, DataConsumer endConsumer, Handle key, int keySize)
            throws ChainFactoryException {
        DataConsumer cons;

        if (context.hasMechanism(MechanismType.RSA_PKCS)) {
            if (cat.isDebugEnabled()) {
                cat.debug("creating RSA_PKCS_HAS_PKCS_DECRYPT chain");
            }
            // Decrypt paths pass mode 2 to createParams and encrypt paths pass 1.
            PKCS11CipherParams params = createParams(MechanismType.RSA_PKCS, context, key, 2);
            cons = new PKCS11SinglePartCipherConsumer(endConsumer, params);
        } else if (context.hasMechanism(MechanismType.RSA_X_509)) {
            if (cat.isDebugEnabled()) {
                cat.debug("creating RSA_PKCS_HAS_X509_DECRYPT chain");
            }
            PKCS11CipherParams params = createParams(MechanismType.RSA_X_509, context, key, 2);
            // Built in reverse: the token stage made on the next line decrypts raw blocks first,
            // then this filter strips the padding before data reaches endConsumer.
            cons = new DataTransformFilter(new PKCS1DecDataTransformStrategy(2), endConsumer);
            cons = new PKCS11SinglePartCipherConsumer(cons, params);
        } else {
            throw new ChainFactoryException("This algorithm requires the mechanisms RSA_X_509 or RSA_PKCS");
        }

        // Ciphertext blocks are whole modulus-sized values, so decrypt buffers use keySize with no
        // 11-byte reserve. A 128-byte key gives 128-byte blocks.
        return new DataBlockBuffer(keySize, cons);
    }

    /**
     * @see RSACipherChainFactory#createPublicEncrypt(TokenContext,
     *      DataConsumer, Handle, int, SecureRandom)
     */
    @Override
	public DataConsumer createPublicEncrypt(TokenContext context, DataConsumer endConsumer, Handle key, int keySize,
            SecureRandom secureRandom) throws ChainFactoryException {
        if (context.hasMechanism(MechanismType.RSA_PKCS)) {
            if (cat.isDebugEnabled()) {
                cat.debug("creating RSA_PKCS_HAS_PKCS_ENCRYPT chain");
            }
            PKCS11CipherParams params = createParams(MechanismType.RSA_PKCS, context, key, 1);
            DataConsumer cons = new PKCS11SinglePartCipherConsumer(endConsumer, params);
            // The same 11-byte padding reserve applies whether the token or the software filter
            // pads.
            return new DataBlockBuffer(keySize - 11, cons);
        } else if (context.hasMechanism(MechanismType.RSA_X_509)) {
            if (cat.isDebugEnabled()) {
                cat.debug("creating RSA_PKCS_HAS_X509_ENCRYPT chain");
            }
            PKCS11CipherParams params = createParams(MechanismType.RSA_X_509, context, key, 1);
            DataConsumer cons = new PKCS11SinglePartCipherConsumer(endConsumer, params);
            // The software padding draws its random padding bytes from secureRandom. The raw
            // RSA_X_509 cipher after it then encrypts full modulus-sized blocks.
            cons = new DataTransformFilter(new PKCS1EncDataTransformStrategy(2, keySize, secureRandom), cons);
            return new DataBlockBuffer(keySize - 11, cons);
        } else {
            throw new ChainFactoryException("This algorithm requires the mechanisms RSA_X_509 or RSA_PKCS");

        }
    }

    /**
     * @see RSACipherChainFactory#createPublicDecrypt(TokenContext,
     *      DataConsumer, Handle, int)
     */
    @Override
	public DataConsumer createPublicDecrypt(TokenContext context, DataConsumer endConsumer, Handle key, int keySize)
            throws ChainFactoryException {
        if (cat.isDebugEnabled()) {
            cat.debug("creating RSA_PKCS_PUB_DECRYPT chain");
        }
        // Public decrypt has a single path: verify-recover with RSA_X_509, then software
        // unpadding. Without RSA_X_509 it fails here, even if RSA_PKCS is present.
        checkHasX509RSA(context);

        PKCS11SignRecoverParams params = createRecoverParams(context, key);

        DataConsumer cons = new DataTransformFilter(new PKCS1DecDataTransformStrategy(1), endConsumer);
        // Verify-recover does the raw public-key operation, undoing a raw private-key operation
        // such as the one in createPrivateEncrypt.
        cons = new PKCS11VerifyRecoverConsumer(cons, params);
        return new DataBlockBuffer(keySize, cons);
    }

    /**
     * @see RSACipherChainFactory#getBlockSizeEncrypt(int)
     */
    @Override
	public int getBlockSizeEncrypt(int modulusSize) {
        // Mirrors the buffer sizes used in the encrypt chains: a 256-byte modulus gives 245.
        return modulusSize - 11;
    }

    /**
     * @see RSACipherChainFactory#getBlockSizeDecrypt(int)
     */
    @Override
	public int getBlockSizeDecrypt(int modulusSize) {
        // Matches the keySize-sized buffers of the decrypt chains.
        return modulusSize;
    }

    private void checkHasX509RSA(TokenContext context) throws ChainFactoryException {
        if (!context.hasMechanism(MechanismType.RSA_X_509)) {
            throw new ChainFactoryException("This algorithm requires RSA_X_509 mechanism");
        }
    }

    /**
     * Shared by the cipher chains. The mechanism parameter is null and the mode is passed through
     * unchanged. A CryptokiException while getting the session is wrapped so callers see only
     * ChainFactoryException.
     */
    private PKCS11CipherParams createParams(MechanismType mec, TokenContext context, Handle key, int mode)
            throws ChainFactoryException {
        SessionHandle session;
        try {
            // The session handle is taken once here and stored in the params, so the chain's token
            // operations run on it.
            session = context.getSession(false).getHandle();
        } catch (CryptokiException e) {
            throw new ChainFactoryException("Error opening token session", e);
        }
        return new PKCS11CipherParams(context.getFunctions(), session, mec, null, key, mode);
    }

    /**
     * Used only by the RSA_PKCS private-encrypt path. The session lookup sits inside the
     * constructor call, so the whole construction is in the try block.
     */
    private PKCS11SignParams createSignParams(TokenContext context, MechanismType mec, Handle keyHandle)
            throws ChainFactoryException {
        try {
            return new PKCS11SignParams(context.getFunctions(), context.getSession(false).getHandle(), mec, null,
                    keyHandle);
        } catch (CryptokiException e) {
            throw new ChainFactoryException("Error opening token session", e);
        }
    }

    /**
     * The mechanism is fixed to RSA_X_509 whatever the caller's path, because both users of these
     * params, sign-recover and verify-recover, do raw RSA here.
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

    /**
     * @see RSACipherChainFactory#createOutputSizeCalculatorEncrypt(int)
     */
    @Override
	public OutputSizeCalculator createOutputSizeCalculatorEncrypt(int keySize) {
        // true selects the encrypt variant of the calculator, with the key size passed through.
        return new RSAPKCSOutputSizeCalculator(keySize, true);
    }

    /**
     * @see RSACipherChainFactory#createOutputSizeCalculatorDecrypt(int)
     */
    @Override
	public OutputSizeCalculator createOutputSizeCalculatorDecrypt(int keySize) {
        // false selects the decrypt variant for the same key size.
        return new RSAPKCSOutputSizeCalculator(keySize, false);
    }
}
