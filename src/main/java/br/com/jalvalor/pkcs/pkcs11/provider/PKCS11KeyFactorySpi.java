/*
 * Turns key specs into public or private key objects created on a PKCS#11 token, and reads specs
 * back out of such keys. An algorithm-specific KeyFactoryStrategy does the per-algorithm work: it
 * fills a creation template from a spec, names the accepted spec classes and extracts specs from
 * token objects. TokenContext supplies the token whose object store creates the keys. A
 * PKCS11KeySpec pairs a plain spec with attribute settings, so callers can shape the template;
 * generation unwraps it and getKeySpec can return it. Keys from other providers are translated by
 * exporting them through a J128 key factory and importing the resulting spec here.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.j128.provider.StructuredKeyFactorySpi;
import br.com.jalvalor.jca.CryptoFactory;
import br.com.jalvalor.license.License;
import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.Handle;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.CryptokiException;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.CryptokiObject;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.ObjectStore;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.PrivateKeyObject;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.PublicKeyObject;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.Token;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import org.apache.log4j.Category;

/**
 * PKCS11 KeyFactory Service Provider Implementation.
 * 
 */
public class PKCS11KeyFactorySpi extends StructuredKeyFactorySpi {
	private static final Category cat = Category.getInstance(PKCS11KeyFactorySpi.class.getName()); 
	
	private KeyFactoryStrategy strategy;
	private TokenContext context;
	
	/**
	 * Builds the factory directly from a given strategy and token context, skipping the provider
	 * lookup done by the no-argument constructor.
	 */
	public PKCS11KeyFactorySpi(KeyFactoryStrategy strategy, TokenContext context) {
		this.strategy = strategy;
		this.context = context;
	}
	
	/**
	 * Used when the provider instantiates the service: after the license check it takes the
	 * strategy from the PKCS11KeyFactoryEngineInfo and the context from the owning PKCS11Provider;
	 * either cast throws ClassCastException if the service was registered with other types.
	 */
	public PKCS11KeyFactorySpi() {
		License.checkSDKJava();
		
		PKCS11KeyFactoryEngineInfo engineInfo = (PKCS11KeyFactoryEngineInfo)getEngineInformation();
		this.strategy = engineInfo.getKeyFactoryStrategy();
		PKCS11Provider prov = (PKCS11Provider)getProvider();
		this.context = prov.getTokenContext();
	}
	
	/**
	 * Attribute settings come from a wrapping PKCS11KeySpec, whose inner spec then replaces
	 * keySpec, or else from a fresh PrivateKeyAttributes. The strategy writes key material from
	 * the spec into that template first, then object class and key type are added, and the token
	 * creates the object.
	 */
	public PrivateKey engineGeneratePrivate(KeySpec keySpec)
			throws InvalidKeySpecException {
		PrivateKeyAttributes attributes;		
		if (keySpec instanceof PKCS11KeySpec) {
			PKCS11KeySpec ks = (PKCS11KeySpec)keySpec;
			if (!(ks.getKeyAttributes() instanceof PrivateKeyAttributes))
				throw new InvalidKeySpecException("Wrong key spec: key attributes must be KeyAttributes");
			attributes = (PrivateKeyAttributes)ks.getKeyAttributes();
			keySpec = ks.getKeySpec();
		} else {
			attributes = new PrivateKeyAttributes();
		}
		TemplateAttributeMap map = attributes.getCreationTemplateMap();
		strategy.createAttributesPrivate(map, keySpec);
		map.addAttribute(AttributeType.CLASS, new Long(3));
		map.addAttribute(AttributeType.KEY_TYPE, new Long(strategy.getKeyAlgType().getCode()));
		return createPrivateKey(map);
	}

	/**
	 * Same flow as engineGeneratePrivate, using PublicKeyAttributes, the strategy's public method
	 * and a different object class value.
	 */
	public PublicKey engineGeneratePublic(KeySpec keySpec)
			throws InvalidKeySpecException {
		PublicKeyAttributes attributes;		
		if (keySpec instanceof PKCS11KeySpec) {
			PKCS11KeySpec ks = (PKCS11KeySpec)keySpec;
			if (!(ks.getKeyAttributes() instanceof PublicKeyAttributes))
				throw new InvalidKeySpecException("Wrong key spec: key attributes must be KeyAttributes");
			attributes = (PublicKeyAttributes)ks.getKeyAttributes();
			keySpec = ks.getKeySpec();
		} else {
			attributes = new PublicKeyAttributes();
		}
		TemplateAttributeMap map = attributes.getCreationTemplateMap();
		strategy.createAttributesPublic(map, keySpec);
		map.addAttribute(AttributeType.CLASS, new Long(2));
		map.addAttribute(AttributeType.KEY_TYPE, new Long(strategy.getKeyAlgType().getCode()));
		return createPublicKey(map);
	}
	
	
	/**
	 * Only this provider's own key classes are accepted; any other key, null included, fails the
	 * instanceof tests and is rejected.
	 */
	public KeySpec engineGetKeySpec(Key key, Class keySpecClass)
			throws InvalidKeySpecException {
		if (key instanceof PKCS11PublicKey) {
			return getKeySpecPublic((PKCS11PublicKey)key,keySpecClass);
		} else if (key instanceof PKCS11PrivateKey) {
			return getKeySpecPrivate((PKCS11PrivateKey)key,keySpecClass);
		}
		
		throw new InvalidKeySpecException("Key must be instance of" + 
				"PKCS11PublicKey or PKCS11PrivateKey");
	}

	/**
	 * Accepts only PKCS11KeySpec or the strategy's public spec class. The strategy always extracts
	 * the plain spec; asking for the strategy's class returns just that, while asking for
	 * PKCS11KeySpec wraps it with attributes read back from the token object.
	 */
	private KeySpec getKeySpecPublic(PKCS11PublicKey key,
			Class keySpecClass) throws InvalidKeySpecException {
		if (!(keySpecClass.equals(PKCS11KeySpec.class)) &&
				!(keySpecClass.equals(strategy.getSpecClassPublic()))) {
			throw new InvalidKeySpecException("Key spec class must be" +
					" PKCS11KeySpec or "+strategy.getSpecClassPublic().getName());
		}
		PublicKeyObject kobj = key.getPublicKeyObject();
		KeySpec ks = strategy.extractSpecPublic(kobj);
		if (keySpecClass.equals(PKCS11KeySpec.class)) {
			try {
				PublicKeyAttributes attrs = new PublicKeyAttributes(kobj);
				return new PKCS11KeySpec(ks,attrs);
			} catch (CryptokiException e) {
				cat.error("error reading key attributes",e);
				InvalidKeySpecException iexc = new InvalidKeySpecException(
						"Error reading key attributes:" + e);
				iexc.initCause(e);
				throw iexc;
			}
			
		}
		return ks;
	}

	/**
	 * Same checks and wrapping as getKeySpecPublic, for private keys and the strategy's private
	 * spec class.
	 */
	private KeySpec getKeySpecPrivate(PKCS11PrivateKey key, Class keySpecClass)
			throws InvalidKeySpecException {
		if (!(keySpecClass.equals(PKCS11KeySpec.class)) &&
				!(keySpecClass.equals(strategy.getSpecClassPrivate())))
		{
			throw new InvalidKeySpecException("Key spec class must be" +
					" PKCS11KeySpec or "+strategy.getSpecClassPrivate().getName());
		}
		PrivateKeyObject kobj = key.getPrivateKeyObject();
		KeySpec ks = strategy.extractSpecPrivate(kobj);
		if (keySpecClass.equals(PKCS11KeySpec.class)) {
			try {
				PrivateKeyAttributes attrs = new PrivateKeyAttributes(kobj);
				return new PKCS11KeySpec(ks,attrs);
			} catch (CryptokiException e) {
				cat.error("error reading key attributes",e);
				InvalidKeySpecException iexc = new InvalidKeySpecException(
						"Error reading key attributes:" + e);
				iexc.initCause(e);
				throw iexc;
			}
			
		}
		return ks;
	}

	/**
	 * Keys already of this provider's types come back unchanged. Others are exported as the
	 * strategy's spec class by a J128 key factory for the key's algorithm and re-imported, which
	 * creates a new object on the token; any key that is not a PublicKey takes the private path.
	 */
	public Key engineTranslateKey(Key key) throws InvalidKeyException {
		if ( key instanceof PKCS11PublicKey || key instanceof PKCS11PrivateKey ) {
			return key;
		}
		
		KeyFactory factory;
		try {
			factory = CryptoFactory.getFactory().createKeyFactory(key.getAlgorithm(),"J128");
		} catch (NoSuchAlgorithmException e) {
			throw new InvalidKeyException("Error retrieving other KeyFactory:"+e);
		} catch (NoSuchProviderException e) {
			throw new InvalidKeyException("J128 Provider not found"+e);
		}
		
		try {
			if (key instanceof PublicKey ) {
				KeySpec ks = factory.getKeySpec(key,strategy.getSpecClassPublic());
				return engineGeneratePublic(ks);
			} else {
				KeySpec ks = factory.getKeySpec(key,strategy.getSpecClassPrivate());
				return engineGeneratePrivate(ks);
			}
		} catch (InvalidKeySpecException e) {
			throw new InvalidKeyException("Error creating PKCS11 Key");
		}
	}
	
	/**
	 * Creates the object from the finished template and wraps it under the strategy's algorithm
	 * name; the cast expects the store to return a PublicKeyObject for a public-key template.
	 */
	private PublicKey createPublicKey(TemplateAttributeMap map) 
			throws InvalidKeySpecException {
		
		try {
			CryptokiObject obj = context.getToken().getObjectStore().createObject(map);
			return new PKCS11PublicKey(strategy.getAlgorithm(),(PublicKeyObject)obj);
		} catch (CryptokiException e) {
			cat.error("Error creating key in token", e);
			InvalidKeySpecException iexc = new InvalidKeySpecException("Error creating key in token:"+e);
			iexc.initCause(e);
			throw iexc;
		}
		
	}
	
	/**
	 * Private-key counterpart of createPublicKey, with the same logging and exception wrapping.
	 */
	private PrivateKey createPrivateKey(TemplateAttributeMap map) 
			throws InvalidKeySpecException {
		
		 
		try {
			CryptokiObject obj = context.getToken().getObjectStore().createObject(map);
			return new PKCS11PrivateKey(strategy.getAlgorithm(),(PrivateKeyObject)obj);
		} catch (CryptokiException e) {
			cat.error("Error creating key in token", e);
			InvalidKeySpecException iexc = new InvalidKeySpecException("Error creating key in token:"+e);
			iexc.initCause(e);
			throw iexc;
		}
	}
	
	/**
	 * Resolves an existing public key object by handle through the token's object store.
	 */
	private PublicKeyObject getPublicKeyObject(Handle handle) throws CryptokiException {
		Token token = context.getToken();
		ObjectStore store = token.getObjectStore();
		return (PublicKeyObject)store.getByHandle(handle);
	}
	
	private PrivateKeyObject getPrivateKeyObject(Handle handle) throws CryptokiException {
		Token token = context.getToken();
		ObjectStore store = token.getObjectStore();
		return (PrivateKeyObject)store.getByHandle(handle);
	}
}
