/*
 * Generates secret keys on a PKCS#11 token. An engineInit call prepares the creation template and
 * the mechanism parameter bytes, with the KeyGeneratorStrategy deriving parameters from a key size
 * or from nested parameters. engineGenerateKey then gets a session, asks the token functions to
 * generate a key with the strategy's mechanism and wraps the new object as a PKCS11SecretKey. The
 * template and parameters stay in fields and are reused by every later generate call, so an init
 * must come first.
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
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.Token;
import br.com.jalvalor.pkcs.pkcs11.provider.strategies.KeyGeneratorStrategy;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;

import org.apache.log4j.Category;

public class PKCS11KeyGeneratorSpi extends StructuredKeyGeneratorSpi {
	private static final Category cat = Category.getInstance(PKCS11KeyGeneratorSpi.class.getName());
	private TokenContext context;
	private KeyGeneratorStrategy strategy;
	/**
	 * Mechanism parameter bytes from the strategy; null when the spec had neither sub params nor a
	 * key size.
	 */
	private byte[] params;
	/**
	 * Creation template for the key; null until an engineInit overload runs.
	 */
	private TemplateAttributeMap map;
	
	public PKCS11KeyGeneratorSpi(TokenContext context, KeyGeneratorStrategy strategy) {
		this.strategy = strategy;
		this.context = context;
	}
	
	/**
	 * Provider instantiation path: after the license check the strategy comes from the engine info
	 * and the context from the owning PKCS11Provider.
	 */
	public PKCS11KeyGeneratorSpi() {
		License.checkSDKJava();
		PKCS11KeyGeneratorEngineInfo einfo = (PKCS11KeyGeneratorEngineInfo)getEngineInformation();
		this.strategy = einfo.getKeyGeneratorStrategy();
		PKCS11Provider prov = (PKCS11Provider)getProvider();
		this.context = prov.getTokenContext();
	}
	
	/* (non-Javadoc)
	 * @see javax.crypto.KeyGeneratorSpi#engineInit(java.security.SecureRandom)
	 */
	public void engineInit(SecureRandom random) {
		// Resets the template to default secret key attributes but leaves params as set by any
		// earlier init; no init overload uses random.
		map = new SecretKeyAttributes().getCreationTemplateMap();
	}

	/* (non-Javadoc)
	 * @see javax.crypto.KeyGeneratorSpi#engineInit(int, java.security.SecureRandom)
	 */
	public void engineInit(int keysize, SecureRandom random) {
		// A bare key size gets default attributes; a strategy rejection surfaces as the unchecked
		// KeyGeneratorException, since this overload declares no checked exception.
		try {
			createParams(new PKCS11KeyGenSpec(keysize, new SecretKeyAttributes()));
		} catch (InvalidAlgorithmParameterException e) {
			cat.error("Error creating key ",e);
			throw new KeyGeneratorException("Error creating key :"+e.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see javax.crypto.KeyGeneratorSpi#engineInit(java.security.spec.AlgorithmParameterSpec, java.security.SecureRandom)
	 */
	public void engineInit(AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidAlgorithmParameterException {
		PKCS11KeyGenSpec spec;
		if ( params instanceof PKCS11KeyGenSpec ) {
			spec = (PKCS11KeyGenSpec)params;
		} else {
			// Any other spec, null included, becomes the sub params of a spec with default
			// attributes.
			spec = new PKCS11KeyGenSpec(params, new SecretKeyAttributes());
		}
		createParams(spec);
	}
	
	private void createParams(PKCS11KeyGenSpec spec) 
			throws InvalidAlgorithmParameterException {
		// The template is taken before parameters are built because the strategy receives the map
		// along with the token functions.
		this.map = spec.getKeyAttributes().getCreationTemplateMap();
		CryptokiFunctions func = this.context.getFunctions();
		// mechanism parameters come from the sub params if given, else from the key size
		if (spec.hasSubParams()) {
			this.params = this.strategy.createParams(
					spec.getSubParams(),this.map,func);
		} else if (spec.hasKeySize()) {
			this.params = this.strategy.createParams(spec.getKeySize(),this.map,func);
		} else {
			this.params = null;
		}
	}

	/* (non-Javadoc)
	 * @see javax.crypto.KeyGeneratorSpi#engineGenerateKey()
	 */
	public SecretKey engineGenerateKey() {
		SecretKeyObject secretObj;
		CryptokiFunctions func = this.context.getFunctions();
		Session session;
		try {
			// A failure to obtain the session is logged and rethrown unchecked, keeping the cause.
			session = this.context.getSession(true);
		} catch (CryptokiException e) {
			cat.error("Error generating secret key",e);
			KeyGeneratorException kexc = new KeyGeneratorException("Error generating secret key:"+e);
			kexc.initCause(e);
			throw kexc;
		}
		
		MechanismType mec = this.strategy.getMechanism();
		GenerateKeyResult res = func.generateKey(
				session.getHandle(),mec,this.params,map.getTemplateAttributes());
		// Any nonzero result code is treated as failure and reported with the code in the message.
		if (res.getResult().getValue() != 0L) {
			throw new KeyGeneratorException("Error creating secret key:"+res.getResult());
		}
		Handle handle =  res.getKeyHandle();
		// The handle is resolved through the token's object store before the session is closed.
		secretObj = getSecretKeyObject(handle);		
		session.close();
		return new PKCS11SecretKey(this.strategy.getAlgorithm(),secretObj);
	}
	
	/**
	 * Lookup failures become KeyGeneratorException with the original as cause.
	 */
	private SecretKeyObject getSecretKeyObject(Handle handle) 
			throws KeyGeneratorException 
	{
		Token token = this.context.getToken();
		ObjectStore store = token.getObjectStore();
		try {
			return (SecretKeyObject)store.getByHandle(handle);
		} catch (CryptokiException e) {
			throw new KeyGeneratorException("Error retrieving secret key",e);
		}
	}
	
}
