/*
 * Generates secret keys inside a PKCS#11 token through a KeyGeneratorStrategy. An engineInit call
 * builds the creation template and, when the spec has sub-parameters or a key size, the encoded
 * mechanism parameters, storing both in fields. engineGenerateKey then opens a session and calls
 * the token's key generation with the strategy's mechanism, those parameters and that template. It
 * resolves the new handle through the object store and wraps it as a PKCS11SecretKey. Init must
 * therefore come before generation, and the stored template and parameters serve every key until
 * the next init.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.j128.provider.StructuredKeyGeneratorSpi;
import br.com.jalvalor.license.License;
import br.com.jalvalor.pkcs.pkcs11.CryptokiFunctions;
import br.com.jalvalor.pkcs.pkcs11.GenerateKeyResult;
import br.com.jalvalor.pkcs.pkcs11.Handle;
import br.com.jalvalor.pkcs.pkcs11.MechanismType;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.CryptokiException;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.ObjectStore;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.SecretKeyObject;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.Session;
import br.com.jalvalor.pkcs.pkcs11.provider.strategies.KeyGeneratorStrategy;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;

import org.apache.log4j.Category;

/**
 * Implementa um gerador de chaves do token.
 * <p>
 *
 */
public class PKCS11KeyGeneratorSpi extends StructuredKeyGeneratorSpi {
	
	private static final Category LOG = Category.getInstance(PKCS11KeyGeneratorSpi.class.getName());
	
	private TokenContext tokenContext;
	
	private KeyGeneratorStrategy keyGeneratorStrategy;
	
	/**
	 * Default constructor for instantiation by JCA framework.
	 */
	public PKCS11KeyGeneratorSpi() {
		// The license check runs before any state is read. The casts assume this SPI is registered
		// through PKCS11KeyGeneratorEngineInfo under a PKCS11Provider.
		License.checkSDKJava();
        PKCS11KeyGeneratorEngineInfo info = (PKCS11KeyGeneratorEngineInfo)this.getEngineInformation();
        this.keyGeneratorStrategy = info.getKeyGeneratorStrategy();
        this.tokenContext = ((PKCS11Provider)getProvider()).getTokenContext();
	}
	
	/**
	 * <p>
	 * Constructor not intended to be called by JCA framework.
	 *
	 * @param tokenContext the tokenContext
	 * @param keyGeneratorStrategy the strategy
	 */
	public PKCS11KeyGeneratorSpi(TokenContext tokenContext, KeyGeneratorStrategy keyGeneratorStrategy) {
		this.keyGeneratorStrategy = keyGeneratorStrategy;
        this.tokenContext = tokenContext;
	}

	/**
	 * Encoded mechanism parameters from the strategy; set to null when the spec had neither
	 * sub-parameters nor a key size.
	 */
	private byte mechanismParams[];
	
	/**
	 * Creation template for generated keys; it stays null until an engineInit call sets it.
	 */
	private TemplateAttributeMap templateMap;

	/* (non-Javadoc)
	 * @see java.security.KeyGeneratorSpi#engineInit(java.security.SecureRandom)
	 */
	public void engineInit(SecureRandom random) {
		// Only the template is set here, from default secret-key attributes; no mechanism
		// parameters are built, and the random source is not used.
		this.templateMap = new SecretKeyAttributes().getCreationTemplateMap();
	}

	/* (non-Javadoc)
	 * @see java.security.KeyGeneratorSpi#engineInit(int, java.security.SecureRandom)
	 */
	public void engineInit(int keysize, SecureRandom random) {
		try {
			// The signature can't declare InvalidAlgorithmParameterException, so the error is
			// logged and rethrown unchecked.
			setKeyGenSpec(new PKCS11KeyGenSpec(keysize, new SecretKeyAttributes()));
		} catch (InvalidAlgorithmParameterException e) {
			LOG.error("Error creating key ", e);
			throw new KeyGeneratorException("Error creating key :" + e.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see br.com.jalvalor.j128.provider.StructuredKeyGeneratorSpi#engineInit(java.security.spec.AlgorithmParameterSpec, java.security.SecureRandom)
	 */
	public void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
		PKCS11KeyGenSpec genSpec;
		if (params instanceof PKCS11KeyGenSpec) {
			genSpec = (PKCS11KeyGenSpec)params;
		} else {
			// A plain spec is wrapped with default secret-key attributes so both paths go through
			// setKeyGenSpec.
			genSpec = new PKCS11KeyGenSpec(params, new SecretKeyAttributes());
		}
		setKeyGenSpec(genSpec);
	}
	
	private void setKeyGenSpec(PKCS11KeyGenSpec genSpec) throws InvalidAlgorithmParameterException {
		this.templateMap = genSpec.getKeyAttributes().getCreationTemplateMap();
		CryptokiFunctions functions = tokenContext.getFunctions();
		// Sub-parameters win over key size when a spec has both.
		if (genSpec.hasSubParams()) {
			this.mechanismParams = keyGeneratorStrategy.createParams(
					genSpec.getSubParams(), this.templateMap, functions);
		} else if (genSpec.hasKeySize()) {
			this.mechanismParams = keyGeneratorStrategy.createParams(
					genSpec.getKeySize(), this.templateMap, functions);
		} else {
			mechanismParams = null;
		}
	}

	/* (non-Javadoc)
	 * @see java.security.KeyGeneratorSpi#engineGenerateKey()
	 */
	public SecretKey engineGenerateKey() {
		
		CryptokiFunctions functions = tokenContext.getFunctions();
		Session session;
		try {
			session = tokenContext.getSession(true);
		} catch (CryptokiException e) {
			LOG.error("Error generating secret key", e);
			throw new KeyGeneratorException("Error generating secret key:" + e);
		}
		
		MechanismType mechanism = this.keyGeneratorStrategy.getMechanism();
		GenerateKeyResult result = functions.generateKey(session.getHandle(), 
				mechanism, this.mechanismParams, this.templateMap.getTemplateAttributes());
		// Any non-zero result code counts as failure and is reported with the result.
		if (result.getResult().getValue() != 0) {
			throw new KeyGeneratorException("Error creating secret key:" + 
					result.getResult());
		}
		// The handle is resolved to a SecretKeyObject before the session is closed.
		SecretKeyObject keyObject = getSecretKeyObject(result.getKeyHandle());
		session.close();

		return new PKCS11SecretKey(this.keyGeneratorStrategy.getAlgorithm(), keyObject);
	}
	
	private SecretKeyObject getSecretKeyObject(Handle keyHandle) throws KeyGeneratorException {
		ObjectStore objectStore = tokenContext.getToken().getObjectStore();
		try {
			// The cast assumes the object behind the handle is a secret key.
			return (SecretKeyObject)objectStore.getByHandle(keyHandle);
		} catch (CryptokiException e) {
			throw new KeyGeneratorException("Error retrieving secret key", e);
		}
	}
}
