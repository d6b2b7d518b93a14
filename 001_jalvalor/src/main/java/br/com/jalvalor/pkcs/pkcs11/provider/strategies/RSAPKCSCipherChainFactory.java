/*
 * Builds chains of data consumers that carry out RSA with PKCS#1 v1.5 padding on a PKCS#11 token.
 * Each create method checks which mechanisms the token offers. When RSA_PKCS is present, the token
 * pads and unpads on its own. Otherwise the code falls back to raw RSA_X_509 and puts a
 * DataTransformFilter in the chain to add or strip the padding. Data flows from a DataBlockBuffer,
 * through the token consumer and any filter, into the caller's consumer. The private helpers get a
 * session through ctx.getSession(false) and turn a CryptokiException into a ChainFactoryException.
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

public class RSAPKCSCipherChainFactory extends RSACipherChainFactory {
    /**
     * Logger set up in the static initializer; the create methods log only when debug is enabled.
     */
    private static final org.apache.log4j.Category LOG;
    /**
     * Holds the Class object for this type after the static initializer has resolved it.
     */
    static Class ownClass;

    /**
     * Private-key encryption uses the token's signing operations rather than its cipher
     * operations, so the chain feeds a sign or sign-recover consumer.
     */
    public DataConsumer createPrivateEncrypt(TokenContext ctx, DataConsumer consumer, Handle keyHandle, int keyBytes, SecureRandom rand)
            throws ChainFactoryException {

        if (LOG.isDebugEnabled()) {
            LOG.debug("creating RSA_PKCS_PRIV_ENCRYPT chain");
        }

        if (ctx.hasMechanism(MechanismType.RSA_PKCS)) {
            // With RSA_PKCS the token applies the padding itself while signing, so no filter is
            // needed.
            PKCS11SinglePartSignConsumer sConsumer = new PKCS11SinglePartSignConsumer(
                    consumer, createSignParams(ctx, MechanismType.RSA_PKCS, keyHandle));
            // Each block is keyBytes - 11 bytes, because PKCS#1 v1.5 padding takes at least 11
            // bytes. For a 1024-bit key, keyBytes is 128, so blocks are 117 bytes.
            return new DataBlockBuffer(keyBytes - 11, sConsumer);
        }

        if (ctx.hasMechanism(MechanismType.RSA_X_509)) {
            PKCS11SignRecoverParams signParams = createSignRecoverParams(ctx, keyHandle);
            PKCS11SignRecoverConsumer srConsumer = new PKCS11SignRecoverConsumer(consumer, signParams);
            // The filter sits before the sign-recover consumer, so each block is padded to
            // keyBytes in Java before the raw RSA_X_509 operation sees it.
            DataTransformFilter filter = new DataTransformFilter(
                    new PKCS1EncDataTransformStrategy(
                            1,
                            keyBytes,
                            rand),
                    srConsumer);
            return new DataBlockBuffer(keyBytes - 11, filter);
        }
        // Reached only when the token offers neither mechanism.
        throw new ChainFactoryException("One of these mechanisms must be supported :" + MechanismType.RSA_PKCS + ", " + MechanismType.RSA_X_509);
    }

    public DataConsumer createPrivateDecrypt(TokenContext ctx, DataConsumer consumer, Handle keyHandle, int keyBytes)
            throws ChainFactoryException {

        if (ctx.hasMechanism(MechanismType.RSA_PKCS)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("creating RSA_PKCS_HAS_PKCS_DECRYPT chain");
            }

            // An opMode of 2 is what every decrypt path here passes; the encrypt paths pass 1.
            PKCS11CipherParams cipherPar = createCipherParams(MechanismType.RSA_PKCS, ctx, keyHandle,
                    2);
            PKCS11SinglePartCipherConsumer cipherConsumer = new PKCS11SinglePartCipherConsumer(
                    consumer, cipherPar);
            // Ciphertext blocks are the full modulus length, so decryption buffers keyBytes bytes
            // and not keyBytes - 11.
            return new DataBlockBuffer(keyBytes, cipherConsumer);
        }

        if (ctx.hasMechanism(MechanismType.RSA_X_509)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("creating RSA_PKCS_HAS_X509_DECRYPT chain");
            }

            PKCS11CipherParams cipherPar = createCipherParams(MechanismType.RSA_X_509, ctx, keyHandle,
                    2);
            // Here the filter sits after the cipher consumer, the reverse of the encrypt order, so
            // padding is stripped from each raw decrypted block before it reaches the caller's
            // consumer.
            DataTransformFilter filter = new DataTransformFilter(new PKCS1DecDataTransformStrategy(
                    2), consumer);
            PKCS11SinglePartCipherConsumer cipherConsumer = new PKCS11SinglePartCipherConsumer(
                    filter, cipherPar);
            return new DataBlockBuffer(keyBytes, cipherConsumer);
        }

        throw new ChainFactoryException("This algorithm requires the mechanisms RSA_X_509 or RSA_PKCS");
    }

    public DataConsumer createPublicEncrypt(TokenContext ctx, DataConsumer consumer, Handle keyHandle, int keyBytes, SecureRandom rand)
            throws ChainFactoryException {

        if (ctx.hasMechanism(MechanismType.RSA_PKCS)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("creating RSA_PKCS_HAS_PKCS_ENCRYPT chain");
            }

            PKCS11CipherParams cipherPar = createCipherParams(MechanismType.RSA_PKCS, ctx, keyHandle,
                    1);
            PKCS11SinglePartCipherConsumer cipherConsumer = new PKCS11SinglePartCipherConsumer(
                    consumer, cipherPar);
            return new DataBlockBuffer(keyBytes - 11, cipherConsumer);
        }

        if (ctx.hasMechanism(MechanismType.RSA_X_509)) {

            if (LOG.isDebugEnabled()) {
                LOG.debug("creating RSA_PKCS_HAS_X509_ENCRYPT chain");
            }

            PKCS11CipherParams cipherPar = createCipherParams(MechanismType.RSA_X_509, ctx, keyHandle,
                    1);
            PKCS11SinglePartCipherConsumer cipherConsumer = new PKCS11SinglePartCipherConsumer(
                    consumer, cipherPar);
            // The padding filter comes before the raw cipher consumer. It gets mode 2, where the
            // private-key path passes 1, along with the random source the padding is built from.
            DataTransformFilter filter = new DataTransformFilter(new PKCS1EncDataTransformStrategy(
                    2, keyBytes, rand), cipherConsumer);
            return new DataBlockBuffer(keyBytes - 11, filter);
        }

        throw new ChainFactoryException("This algorithm requires the mechanisms RSA_X_509 or RSA_PKCS");
    }

    public DataConsumer createPublicDecrypt(TokenContext ctx, DataConsumer consumer, Handle keyHandle, int keyBytes)
            throws ChainFactoryException {

        if (LOG.isDebugEnabled()) {
            LOG.debug("creating RSA_PKCS_PUB_DECRYPT chain");
        }

        // This path only has a verify-recover chain built on raw RSA_X_509, so it fails even when
        // the token supports RSA_PKCS.
        requireRsaX509Mechanism(ctx);

        PKCS11SignRecoverParams signParams = createSignRecoverParams(ctx, keyHandle);
        // The strip filter gets mode 1, which matches the mode used when padding in
        // createPrivateEncrypt.
        DataTransformFilter filter = new DataTransformFilter(new PKCS1DecDataTransformStrategy(
                1), consumer);
        PKCS11VerifyRecoverConsumer srConsumer = new PKCS11VerifyRecoverConsumer(filter, signParams);
        return new DataBlockBuffer(keyBytes, srConsumer);
    }

    /**
     * Plaintext input block size, which matches the buffers built by the encrypt methods; a
     * 256-byte key gives 245.
     */
    public int getBlockSizeEncrypt(int keyBytes) {
        return keyBytes - 11;
    }

    /**
     * Decrypt input is one full modulus-sized block.
     */
    public int getBlockSizeDecrypt(int keyBytes) {
        return keyBytes;
    }

    /**
     * Throws before any session is opened, so a missing mechanism is reported without touching the
     * token.
     */
    private void requireRsaX509Mechanism(TokenContext ctx) throws ChainFactoryException {
        if (!ctx.hasMechanism(MechanismType.RSA_X_509)) {
            throw new ChainFactoryException("This algorithm requires RSA_X_509 mechanism");
        }
    }

    private PKCS11CipherParams createCipherParams(MechanismType mech, TokenContext ctx,
                                                  Handle keyHandle, int opMode) throws ChainFactoryException {

        SessionHandle session;
        try {
            // Passes false to getSession, the same as the other two parameter helpers, and wraps
            // any session failure in the factory's own exception.
            session = ctx.getSession(false).getHandle();
        } catch (CryptokiException e) {
            throw new ChainFactoryException("Error opening token session", e);
        }

        // The null argument is passed in the same position by all three parameter builders.
        return new PKCS11CipherParams(ctx.getFunctions(), session, mech, null, keyHandle, opMode);
    }

    private PKCS11SignParams createSignParams(TokenContext ctx, MechanismType mech, Handle keyHandle)
            throws ChainFactoryException {
        try {
            return new PKCS11SignParams(ctx.getFunctions(), ctx.getSession(false).getHandle(),
                    mech, null, keyHandle);
        } catch (CryptokiException e) {
            throw new ChainFactoryException("Error opening token session", e);
        }
    }

    private PKCS11SignRecoverParams createSignRecoverParams(TokenContext ctx, Handle keyHandle)
            throws ChainFactoryException {

        SessionHandle session;
        try {
            session = ctx.getSession(false).getHandle();
        } catch (CryptokiException e) {
            throw new ChainFactoryException("Error opening token session", e);
        }

        // Sign-recover parameters are always fixed to RSA_X_509. Both callers use them for raw
        // operations, and padding is handled by the filter.
        return new PKCS11SignRecoverParams(ctx.getFunctions(), session,
                MechanismType.RSA_X_509, null, keyHandle);
    }

    /**
     * The boolean tells the calculator whether it is sizing output for encryption (true) or
     * decryption (false).
     */
    public OutputSizeCalculator createOutputSizeCalculatorEncrypt(int keySize) {
        return new RSAPKCSOutputSizeCalculator(keySize, true);
    }

    public OutputSizeCalculator createOutputSizeCalculatorDecrypt(int keySize) {
        return new RSAPKCSOutputSizeCalculator(keySize, false);
    }

    static {
        // Resolves this class by name the first time and caches it in ownClass, then names the
        // log4j Category after it. A ClassNotFoundException becomes a NoClassDefFoundError, so
        // class loading fails.
        Class localClass = ownClass;
        try {
            if (localClass == null) {
                localClass = ownClass = Class.forName("br.com.jalvalor.pkcs.pkcs11.provider.strategies.RSAPKCSCipherChainFactory");
            }

            LOG = Category.getInstance(localClass.getName());
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
