/*
 * Builds RSA signing and verifying strategies by choosing, from the mechanisms the token reports,
 * a chain of data consumers in which each passes its output to the next. Signing prefers the
 * token's combined digest-and-sign mechanism when its flags allow signing. Otherwise data is
 * digested, on the token or in software, and handed to a single-part RSA_PKCS signer, or to a
 * PKCS#1 encoding filter in front of a raw RSA_X_509 signer. Verification tries the same order but
 * only checks that the combined mechanism exists. A static flag shared by all instances sets the
 * default digest location for signing.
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
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.FilterDataConsumer;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS11DigestConsumer;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS11DigestParams;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS11MultiPartSignConsumer;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS11MultiPartVerifyConsumer;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS11SignParams;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS11SinglePartSignConsumer;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS11SinglePartVerifyConsumer;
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
 * Factory for RSA signature strategies.
 */

public class RSASignatureStrategyFactory implements SignatureStrategyFactory {
	private static final Category LOG = Category
			.getInstance(RSASignatureStrategyFactory.class);

	// mechanisms used on the token: combined digest+sign and digest only
	private final MechanismType signMechanism;
	private final MechanismType digestMechanism;

	// algorithm description to be used for JCA digest implementation
	private final String softDigestAlgorithm;
	// digest algorithm used when building the PKCS#1 signature encoding
	private final String encodingDigestAlgorithm;

	/**
	 * Shared by every instance and read only when the four-argument createSignStrategy builds its
	 * default spec, so a change affects strategies created afterwards; verification never reads
	 * it.
	 */
	private static boolean useDigestOnToken = true;

	/**
	 * All four values are stored as given; softDigestAlgorithm must name a digest CryptoFactory
	 * can create, or the software-digest paths fail when a strategy is built.
	 */
	public RSASignatureStrategyFactory(MechanismType signMechanism,
			MechanismType digestMechanism, String softDigestAlgorithm,
			String encodingDigestAlgorithm) {
		this.signMechanism = signMechanism;
		this.digestMechanism = digestMechanism;
		this.softDigestAlgorithm = softDigestAlgorithm;
		this.encodingDigestAlgorithm = encodingDigestAlgorithm;
	}

	public void toString(StringBuffer buf, String indent) {
	}

    /**
     * Resolves the key's token handle and passes it with the context to RSACipherChainFactory.I,
     * whose int result both builders give to the PKCS#1 encoder; the key must be a KeyHandle or
     * the cast throws ClassCastException, and a ChainFactoryException is rewrapped.
     */
    private static int getKeySize(TokenContext tokenContext, Key key) throws SignatureStrategyFactoryException {
        Handle keyHandle = ((KeyHandle)key).getKeyObject().getHandle();
        
        try {
            int keySize = RSACipherChainFactory.I(tokenContext, keyHandle);
            return keySize;
        } catch (ChainFactoryException e) {
            throw new SignatureStrategyFactoryException("Error extracting key size from token", e);
        }
    }

	/**
	 * An unknown softDigestAlgorithm surfaces as SignatureStrategyFactoryException rather than
	 * NoSuchAlgorithmException.
	 */
	private MessageDigest createDigest() throws SignatureStrategyFactoryException {
		try {
			return CryptoFactory.getFactory().createMessageDigest(softDigestAlgorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new SignatureStrategyFactoryException("Could not instantiate Software digest algorithm", e);
		}
	}

	/**
	 * Wraps the current static useDigestOnToken value in a PKCS11SignatureParameterSpec, so
	 * callers without a spec get the factory-wide digest preference.
	 */
	public SignatureStrategy createSignStrategy(TokenContext tokenContext, PrivateKey privateKey, SecureRandom secureRandom, DataConsumer outConsumer) throws SignatureStrategyFactoryException {
		return createSignStrategy(tokenContext, privateKey, secureRandom, new PKCS11SignatureParameterSpec(useDigestOnToken), outConsumer);
	}
	
	/**
	 * Indicates whether or not to use token resident digest on signatures that
	 * call update() and sign()
	 * 
	 * @param newUseDigestOnToken new useDigestOnToken value
	 */
	public static void setUseDigestOnToken(boolean newUseDigestOnToken){
		useDigestOnToken = newUseDigestOnToken;
	}
	
	public SignatureStrategy createSignStrategy(TokenContext tokenContext, PrivateKey privateKey, SecureRandom secureRandom, AlgorithmParameterSpec algorithmParameterSpec, DataConsumer outConsumer) throws SignatureStrategyFactoryException {
		
		// The spec must be a PKCS11SignatureParameterSpec or this cast throws ClassCastException;
		// its flag is read only when the combined mechanism is not used and the token offers
		// digestMechanism.
		PKCS11SignatureParameterSpec pkcs11Spec = (PKCS11SignatureParameterSpec) algorithmParameterSpec;
		
		// Get key size
		int keySize = getKeySize(tokenContext, privateKey);

		tokenContext.hasMechanism(signMechanism);

		boolean canSign = false;
		// A CryptokiException while reading the mechanism info counts as not able to sign, so the
		// factory falls back to the single-part paths instead of failing.
		try{
			// check if the combined mechanism can be used for signs.
			canSign = tokenContext.hasMechanism(signMechanism) && tokenContext.getToken().getMechanismInfo(signMechanism).getFlags().canSign();
		} catch (CryptokiException e){
			canSign = false;
		}
		
		boolean mechDigest = tokenContext.hasMechanism(digestMechanism);
		boolean mechRSA_PKCS_NO_DIGEST = tokenContext.hasMechanism(MechanismType.RSA_PKCS);
		boolean mechRSA_X_509_NO_DIGEST = tokenContext.hasMechanism(MechanismType.RSA_X_509);

		// case 3: combined digest+sign mechanism with CKF_SIGN
		if(canSign){
			if(LOG.isInfoEnabled())
				LOG.info("createSignStrategy: returning RSA_DIGEST");
			// The token digests and signs in one multi-part operation here, so no separate digest
			// filter is placed in front.
			DataConsumer dataDigester = new PKCS11MultiPartSignConsumer(outConsumer, createSignParams(tokenContext, signMechanism, privateKey));
			return createStrategy(dataDigester);
		}
		
		// Without the combined mechanism, RSA_PKCS is tried before RSA_X_509; either single-part
		// signer is fed by the digest filter built below.
		FilterDataConsumer dataSigner;
		// case 2: CKM_RSA_PKCS
		if(mechRSA_PKCS_NO_DIGEST){
			if(LOG.isInfoEnabled())
				LOG.info("createSignStrategy: returning RSA_PKCS+DIGEST");
			dataSigner = new PKCS11SinglePartSignConsumer(outConsumer, createSignParams(tokenContext, MechanismType.RSA_PKCS, privateKey));
		} else if (mechRSA_X_509_NO_DIGEST){

			if(LOG.isInfoEnabled())
				LOG.info("createSignStrategy: returning RSA_X509+PKCS+DIGEST");
			// case 1: CKM_RSA_X_509 + EMSA3 + CKM_RSA_PKCS
			PKCS11SinglePartSignConsumer byteBlockBuffer = new PKCS11SinglePartSignConsumer(
				outConsumer, createSignParams(tokenContext, MechanismType.RSA_X_509, privateKey));
			
			// RSA_X_509 is raw RSA and adds no padding, so the digest is first turned into a
			// PKCS#1 signature encoding sized by keySize and tagged with encodingDigestAlgorithm.
			PKCS1SigEncDataTransformStrategy dataFormatter = new PKCS1SigEncDataTransformStrategy(keySize, encodingDigestAlgorithm);
			
			dataSigner = new DataTransformFilter(dataFormatter, byteBlockBuffer);
		} else {
			throw new SignatureStrategyFactoryException("This algorithm requires at least the RSA_PKCS or RSA_X_509 mechanisms on the token");
		}

		FilterDataConsumer digestFilter;
		
		// Token digesting needs both the digest mechanism and the spec flag. Example: a token with
		// RSA_X_509 and digestMechanism, flag true, gives PKCS11DigestConsumer, then
		// DataTransformFilter, then the RSA_X_509 signer, then outConsumer.
		if (mechDigest && pkcs11Spec.getUseDigestOnToken()){
			LOG.info("createSignStrategy: using token digest");
			digestFilter = new PKCS11DigestConsumer(dataSigner, createDigestParams(tokenContext));
		}
		else{
			LOG.info("createSignStrategy: using sw digest");
			MessageDigest messageDigest = this.createDigest();
			digestFilter = new SoftDigestConsumer(dataSigner, messageDigest);
		}
		return this.createStrategy(digestFilter);
	}
	
	/**
	 * Verify chains end in a SignatureVerifier; the combined mechanism wins whenever the token
	 * lists it, its sign flag unchecked, then RSA_PKCS, then RSA_X_509 with the encoder, and the
	 * digest runs on the token whenever it has digestMechanism, whatever useDigestOnToken says.
	 */
	public SignatureStrategy createVerifyStrategy(TokenContext tokenContext, PublicKey publicKey)
			throws SignatureStrategyFactoryException {
		
		// Get key size
		int keySize = getKeySize(tokenContext, publicKey);
		
		boolean mechSign = tokenContext.hasMechanism(signMechanism);
		boolean mechDigest = tokenContext.hasMechanism(digestMechanism);
		boolean mechRSA_PKCS_NO_DIGEST = tokenContext.hasMechanism(MechanismType.RSA_PKCS);
		boolean mechRSA_X_509_NO_DIGEST = tokenContext.hasMechanism(MechanismType.RSA_X_509);

		// case 0: combined digest+verify mechanism, multi-part
		if(mechSign){
			PKCS11MultiPartVerifyConsumer dataConsumer = new PKCS11MultiPartVerifyConsumer(createSignParams(tokenContext, signMechanism, publicKey));
			// The multi-part consumer is both the data sink and the verifier, so it is passed
			// twice.
			return createStrategy(dataConsumer, dataConsumer);
		}
		
		// outConsumer receives the digest output and verifier checks the signature; they are one
		// object for RSA_PKCS and differ for RSA_X_509, where the encoding filter sits between
		// them.
		DataConsumer outConsumer;
		PKCS11SinglePartVerifyConsumer verifier;
		
		// case 2: CKM_RSA_PKCS
		if(mechRSA_PKCS_NO_DIGEST){
			PKCS11SinglePartVerifyConsumer byteBlockBuffer = new PKCS11SinglePartVerifyConsumer(
					createSignParams(tokenContext, MechanismType.RSA_PKCS, publicKey));
			
			// we'll write to the same instances
			outConsumer = byteBlockBuffer;
			verifier = byteBlockBuffer;
		} else if (mechRSA_X_509_NO_DIGEST){

			// case 1: CKM_RSA_X_509 + EMSA3 + CKM_RSA_PKCS
			PKCS11SinglePartVerifyConsumer byteBlockBuffer = new PKCS11SinglePartVerifyConsumer(createSignParams(tokenContext, MechanismType.RSA_X_509, publicKey));
			
			// we'll write to the same instances
			PKCS11SinglePartVerifyConsumer verificationConsumer = byteBlockBuffer;
			verifier = verificationConsumer;
			
			// insert EMSA3 block into outConsumer, which means:
			// formatter -> verificationConsumer
			PKCS1SigEncDataTransformStrategy dataFormatter = new PKCS1SigEncDataTransformStrategy(keySize, encodingDigestAlgorithm);
			outConsumer = new DataTransformFilter(dataFormatter, verificationConsumer);
			
		} else {
			throw new SignatureStrategyFactoryException("This algorithm requires at least the RSA_PKCS or RSA_X_509 mechanisms on the token");
		}
		
		FilterDataConsumer digestFilter;

		if (mechDigest){
			digestFilter = new PKCS11DigestConsumer(outConsumer, createDigestParams(tokenContext));
		}
		else{
			MessageDigest messageDigest = this.createDigest();
			digestFilter = new SoftDigestConsumer(outConsumer, messageDigest);
		}
		return createStrategy(digestFilter, verifier);
	}

	/**
	 * Always throws, so callers must use the two-argument overload.
	 */
	public SignatureStrategy createVerifyStrategy(TokenContext tokenContext, PublicKey publicKey,
			AlgorithmParameterSpec spec) throws SignatureStrategyFactoryException {
		throw new SignatureStrategyFactoryException("RSA signature algorithm does not have parameters");
	}

    /**
     * A key that is not a KeyHandle fails this cast with ClassCastException.
     */
    private static Handle 
    getKeyHandle(Key key)
    {
        Handle keyHandle = ((KeyHandle)key).getKeyObject().getHandle();

        return keyHandle;
    }

    /**
     * Serves both private and public keys: the function table, the handle of the session from
     * getSession(false), the mechanism with a null parameter, and the key handle; a session
     * failure is rewrapped.
     */
    private PKCS11SignParams createSignParams(TokenContext tokenContext, MechanismType mechType, Key key) throws SignatureStrategyFactoryException {
     
        Handle keyHandle = getKeyHandle(key);

        try{
			PKCS11SignParams pkcs11SignParams = new PKCS11SignParams(tokenContext.getFunctions(),
																	tokenContext.getSession(false).getHandle(),
																	mechType,
																	null,
																	keyHandle);
			return pkcs11SignParams;
        } catch (CryptokiException e) {
			throw new SignatureStrategyFactoryException("Error opening token session", e);
        }
    }
    
    /**
     * Like createSignParams but for digestMechanism, which needs no key.
     */
    private PKCS11DigestParams createDigestParams(TokenContext tokenContext) throws SignatureStrategyFactoryException {
        try{
			PKCS11DigestParams pkcs11DigestParams = new PKCS11DigestParams(tokenContext.getFunctions(),
					   														tokenContext.getSession(false).getHandle(),
					   														digestMechanism,
					   														null);
			return pkcs11DigestParams;
		} catch (CryptokiException e) {
			throw new SignatureStrategyFactoryException("Error opening token session", e);
		}
    }
    
	/**
	 * Signing strategies need no verifier; the chain writes its result to the outConsumer given at
	 * build time.
	 */
	private SignatureStrategy createStrategy(DataConsumer dataConsumer){
		return new DefaultSignatureStrategy(dataConsumer);
	}
	
	/**
	 * Pairs the chain head, which receives data, with the consumer that checks the signature.
	 */
	private SignatureStrategy createStrategy(DataConsumer dataConsumer, SignatureVerifier signatureVerifier){
		return new DefaultSignatureStrategy(dataConsumer, signatureVerifier);
	}

}
