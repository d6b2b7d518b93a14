/*
 * Builds RSA signature and verification chains for one hash algorithm. When the token offers the
 * combined RSA-with-hash mechanism, that single mechanism does everything. Otherwise a digest
 * stage, on the token or in software, feeds a PKCS#1 encoding filter, which in turn feeds a
 * single-part RSA_PKCS or RSA_X_509 sign or verify consumer. Data enters at the front consumer
 * wrapped by DefaultSignatureStrategy; verification strategies also carry the consumer acting as
 * SignatureVerifier. The static useDigestOnToken flag sets the default for signing without
 * parameters. Every key passed in is cast to KeyHandle.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.strategies;

import br.com.jalvalor.jca.CryptoFactory;
import br.com.jalvalor.pkcs.pkcs11.Handle;
import br.com.jalvalor.pkcs.pkcs11.MechanismType;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.CryptokiException;
import br.com.jalvalor.pkcs.pkcs11.provider.ChainFactoryException;
import br.com.jalvalor.pkcs.pkcs11.provider.KeyHandle;
import br.com.jalvalor.pkcs.pkcs11.provider.PKCS11SignatureParameterSpec;
import br.com.jalvalor.pkcs.pkcs11.provider.SignatureStrategy;
import br.com.jalvalor.pkcs.pkcs11.provider.SignatureStrategyFactory;
import br.com.jalvalor.pkcs.pkcs11.provider.SignatureStrategyFactoryException;
import br.com.jalvalor.pkcs.pkcs11.provider.TokenContext;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataConsumer;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataTransformFilter;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataTransformStrategy;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS11DigestConsumer;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS11DigestParams;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS11MultiPartSignConsumer;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS11MultiPartVerifyConsumer;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS11SignParams;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS11SinglePartSignConsumer;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS11SinglePartVerifyConsumer;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS1DigestDataTransformStrategy;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS1SigEncDataTransformStrategy;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.SignatureVerifier;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.SoftDigestConsumer;

import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import org.apache.log4j.Category;

/**
 * A factory for RSA signature algorithms.
 */
public class RSASignatureStrategyFactory implements SignatureStrategyFactory {
    /**
     * Logger.
     */
    private static final Category cat = Category.getInstance(RSASignatureStrategyFactory.class.getName());

    /** RSA digest mech. */
    private final MechanismType rsaDigestMec;

    /** digest mech. */
    private final MechanismType digestMec;

    /** Software digest algorithm. */
    private final String digestAlg;

    /** Digest OID. */
    private final String hashOid;

    /**
     * Creates a new RSA signature algorithm.
     * @param rsaDigestMec RSA digest mec
     * @param digestMec digest mec
     * @param digestAlg Software digest algorithm
     * @param hashOid digest OID
     */
    public RSASignatureStrategyFactory(MechanismType rsaDigestMec,
            MechanismType digestMec, String digestAlg, String hashOid) {
        this.rsaDigestMec = rsaDigestMec;
        this.digestMec = digestMec;
        this.digestAlg = digestAlg;
        this.hashOid = hashOid;
    }

    /**
     * @see SignatureStrategyFactory#toString(StringBuffer, String)
     */
    public void toString(StringBuffer sb, String tab) {
    }

    /**
     * Casts the key to KeyHandle and reads the modulus size from the token through
     * RSACipherChainFactory. Lookup failures come back as SignatureStrategyFactoryException.
     */
    private static int getBlockSize(TokenContext context, Key key)
            throws SignatureStrategyFactoryException {
        Handle handle = ((KeyHandle) key).getKeyObject().getHandle();
        try {
            return RSACipherChainFactory.getModulusSize(context, handle);
        } catch (ChainFactoryException e) {
            throw new SignatureStrategyFactoryException(
                    "Error extracting key size from token", e);
        }
    }

    /**
     * Creates a Software digest.
     * @return a Software digest
     * @throws SignatureStrategyFactoryException on errors
     */
    private MessageDigest createDigest() throws SignatureStrategyFactoryException {
        try {
            // The software digest is made by name (digestAlg) through CryptoFactory. An unknown
            // name becomes SignatureStrategyFactoryException.
            return CryptoFactory.getFactory().createMessageDigest(digestAlg);
        } catch (NoSuchAlgorithmException e) {
            throw new SignatureStrategyFactoryException(
                    "Could not instantiate Software digest algorithm", e);
        }
    }

    /**
     * @see SignatureStrategyFactory#createSignStrategy(TokenContext, PrivateKey,
     *      SecureRandom, DataConsumer)
     */
    public SignatureStrategy createSignStrategy(TokenContext context,
            PrivateKey privateKey, SecureRandom random, DataConsumer endConsumer)
            throws SignatureStrategyFactoryException {
        // Delegates with a spec built from the flag's value at call time, so a later
        // setUseDigestOnToken affects only later strategies.
        return createSignStrategy(context, privateKey, random,
                new PKCS11SignatureParameterSpec(useDigestOnToken), endConsumer);
    }

    /**
     * Static, so it is shared by every instance of this factory.
     */
    private static boolean useDigestOnToken = true;

    /**
     * Set if the token's digest mechanism should be used when signing without
     * parameters. This is only a hint, in some cases the mechanism will be
     * unavailable and a software digest is used instead.
     * @param useDigestOnToken set if token's digest mec should be used
     */
    public static void setUseDigestOnToken(boolean useDigestOnToken) {
        RSASignatureStrategyFactory.useDigestOnToken = useDigestOnToken;
    }

    /**
     * @see br.com.jalvalor.pkcs.pkcs11.provider.SignatureStrategyFactory#createSignStrategy(TokenContext,
     *      PrivateKey, SecureRandom, AlgorithmParameterSpec, DataConsumer)
     */
    public SignatureStrategy createSignStrategy(TokenContext context,
            PrivateKey privateKey, SecureRandom random,
            AlgorithmParameterSpec params, DataConsumer endConsumer)
            throws SignatureStrategyFactoryException {
        // Cast without a check: params must be a PKCS11SignatureParameterSpec, or a
        // ClassCastException is thrown.
        PKCS11SignatureParameterSpec paramSpec = (PKCS11SignatureParameterSpec) params;

        boolean hasRsaDigest = context.hasMechanism(rsaDigestMec);
        try {
            // The first answer is refined: the combined mechanism must also report that it can
            // sign. A CryptokiException while reading mechanism info counts as not available.
            hasRsaDigest = context.hasMechanism(rsaDigestMec)
                    && context.getToken().getMechanismInfo(
                            rsaDigestMec).getFlags().canSign();
        } catch (CryptokiException e) {
            hasRsaDigest = false;
        }

        boolean hasDigestMec = context.hasMechanism(digestMec);

        boolean hasRsaPkcs = context.hasMechanism(MechanismType.RSA_PKCS);
        boolean hasRsaX509 = context.hasMechanism(MechanismType.RSA_X_509);

        DataConsumer sigConsumer;
        // Takes priority over every other branch. The token hashes and signs in one multi-part
        // operation, so no digest or encoding stage is added and the method returns here.
        if (hasRsaDigest) {
            cat.info("createSignStrategy: returning RSA_DIGEST");
            // If card supports RSA_DIGEST, no need to call digest mechanism or
            // the software digest
            return createStrategy(new PKCS11MultiPartSignConsumer(endConsumer,
                    createSignParams(context, rsaDigestMec, privateKey)));
        } else if (hasRsaPkcs) {

            cat.info("createSignStrategy: returning RSA_PKCS+DIGEST");

            // fill with a RSA_PKCS mec
            sigConsumer = new PKCS11SinglePartSignConsumer(endConsumer,
                    createSignParams(context, MechanismType.RSA_PKCS,
                            privateKey));

            // insert a message preparation filter: the digests give the raw hash
                DataTransformStrategy transStrategy = new PKCS1DigestDataTransformStrategy(
                        hashOid);
                // add mec as DigestInfo filter
                sigConsumer = new DataTransformFilter(transStrategy,
                        sigConsumer);

        } else if (hasRsaX509) {
            cat.info("createSignStrategy: returning RSA_X509+PKCS+DIGEST");
            // Fill with RSA_X509 mechanism (single part), inside the PKCS1SigEncDataTransformStrategy
            int blockSize = getBlockSize(context, privateKey);
            // Raw RSA_X_509 signing, so the whole PKCS#1 block must be built in software before it
            // reaches the token.
            sigConsumer = new PKCS11SinglePartSignConsumer(endConsumer,
                    createSignParams(context, MechanismType.RSA_X_509, privateKey));
            // The filter needs the modulus length (blockSize) to pad the hash, identified by
            // hashOid, out to a full RSA block.
            DataTransformStrategy transStrategy = new PKCS1SigEncDataTransformStrategy(
                    blockSize, hashOid);
            sigConsumer = new DataTransformFilter(transStrategy, sigConsumer);

        } else {
            // Neither RSA mechanism exists, so no chain is built.
            throw new SignatureStrategyFactoryException(
                    "This algorithm requires at least the RSA_PKCS or RSA_X_509 mechanisms on the token");
        }

        // DecideDigest
        DataConsumer frontConsumer;
        // The token digest is used only when the token has it and the spec asks for it. Any other
        // case falls back to software, so the flag is only a preference.
        if (hasDigestMec && paramSpec.getUseDigestOnToken()) {
            cat.info("createSignStrategy: using token digest");
            frontConsumer = new PKCS11DigestConsumer(sigConsumer,
                    createDigestParams(context));
        } else {
            // use a software digest
            cat.info("createSignStrategy: using sw digest");
            MessageDigest digest = createDigest();
            frontConsumer = new SoftDigestConsumer(sigConsumer, digest);
        }
        // Only the front consumer is exposed; the signature bytes reach endConsumer at the end of
        // the chain.
        return createStrategy(frontConsumer);
    }

    /**
     * @see SignatureStrategyFactory#createVerifyStrategy(TokenContext,
     *      PublicKey)
     */
    public SignatureStrategy createVerifyStrategy(TokenContext context, PublicKey publicKey)
            throws SignatureStrategyFactoryException {

        // Unlike the sign path, the mere presence of a mechanism decides here; no mechanism flags
        // are read.
        boolean hasRsaDigest = context.hasMechanism(rsaDigestMec);
        boolean hasDigestMec = context.hasMechanism(digestMec);
        boolean hasRsaPkcs = context.hasMechanism(MechanismType.RSA_PKCS);
        boolean hasRsaX509 = context.hasMechanism(MechanismType.RSA_X_509);

        SignatureVerifier verifier;
        DataConsumer sigConsumer;

        if (hasRsaDigest) {
            // If card supports RSA_DIGEST, no need to call digest mechanism or
            // software digest
            PKCS11MultiPartVerifyConsumer cons;
            // The multi-part verify consumer is both the entry point and the verifier, so it is
            // passed in both roles.
            cons = new PKCS11MultiPartVerifyConsumer(createSignParams(context,
                    rsaDigestMec, publicKey));
            return createStrategy(cons, cons);

        } else {
            if (hasRsaPkcs) {

                // The verify consumer is kept as the verifier, while the encoding filter and the
                // digest are wrapped in front of it.
                PKCS11SinglePartVerifyConsumer cons = new PKCS11SinglePartVerifyConsumer(
                        createSignParams(context, MechanismType.RSA_PKCS, publicKey));
                sigConsumer = cons;
                verifier = cons;
                sigConsumer = new DataTransformFilter(new PKCS1DigestDataTransformStrategy(hashOid), sigConsumer);

            } else if (hasRsaX509) {
            	
            	// Needed because the raw RSA_X_509 verify path pads the encoded hash to the full
            	// modulus in software.
            	int blockSize = getBlockSize(context, publicKey);
            	
            	PKCS11SinglePartVerifyConsumer cons = new PKCS11SinglePartVerifyConsumer(
                        createSignParams(context, MechanismType.RSA_X_509, publicKey));
                sigConsumer = cons;
                verifier = cons;

                DataTransformStrategy transStrategy = new PKCS1SigEncDataTransformStrategy(
                          blockSize, hashOid);
                  sigConsumer = new DataTransformFilter(transStrategy,
                          sigConsumer);
            } else {
                throw new SignatureStrategyFactoryException(
                        "This algorithm requires at least the RSA_PKCS or RSA_X_509 mechanisms on the token");
            }
        

            // DecideDigest
            DataConsumer frontConsumer;
            // No parameter spec exists on this path, so the token digest is used whenever the
            // token offers digestMec.
            if (hasDigestMec) {
                frontConsumer = new PKCS11DigestConsumer(sigConsumer,
                        createDigestParams(context));
            } else {
                // use a software digest
                MessageDigest digest = createDigest();
                frontConsumer = new SoftDigestConsumer(sigConsumer,
                        digest);
            }

            // The strategy gets the front of the chain for data and the single-part consumer for
            // checking the signature.
            return createStrategy(frontConsumer, verifier);
        }
    }

    public SignatureStrategy createVerifyStrategy(TokenContext context,
            PublicKey publicKey, AlgorithmParameterSpec params)
            throws SignatureStrategyFactoryException {
        // Verification with parameters is never supported and always throws.
        throw new SignatureStrategyFactoryException(
                "RSA signature algorithm does not have parameters");
    }

    /**
     * Casts to KeyHandle, so any other Key type throws ClassCastException.
     */
    private static Handle getHandle(Key key) {
        KeyHandle kh = (KeyHandle) key;
        return kh.getKeyObject().getHandle();
    }

    /**
     * Shared by the sign and verify paths. The key may be private or public, and params take a
     * null mechanism parameter on the context's session.
     */
    private PKCS11SignParams createSignParams(TokenContext context,
            MechanismType mec, Key key) throws SignatureStrategyFactoryException {
        Handle keyHandle = getHandle(key);
        try {
            return new PKCS11SignParams(context.getFunctions(), context
                    .getSession(false).getHandle(), mec, null, keyHandle);
        } catch (CryptokiException e) {
            throw new SignatureStrategyFactoryException(
                    "Error opening token session", e);
        }
    }

    /**
     * Digest params always use digestMec, with a null mechanism parameter on the same session
     * source.
     */
    private PKCS11DigestParams createDigestParams(TokenContext context)
            throws SignatureStrategyFactoryException {
        try {
            return new PKCS11DigestParams(context.getFunctions(), context
                    .getSession(false).getHandle(), digestMec, null);
        } catch (CryptokiException e) {
            throw new SignatureStrategyFactoryException(
                    "Error opening token session", e);
        }
    }

    private SignatureStrategy createStrategy(DataConsumer frontConsumer) {
        return new DefaultSignatureStrategy(frontConsumer);
    }

    private SignatureStrategy createStrategy(DataConsumer frontConsumer,
            SignatureVerifier verifier) {
        return new DefaultSignatureStrategy(frontConsumer, verifier);
    }

}
