/*
 * A JCA key factory engine that creates PKCS#11 key objects on a token from key specs and reads
 * key specs back from those objects. To generate a key, it takes either a PKCS11KeySpec (caller
 * attributes plus an inner spec) or a bare spec. The KeyFactoryStrategy fills a creation template
 * from the spec, then the object class and key type are set and the object is created in the
 * object store of the shared TokenContext's token. Reading goes the other way: the strategy
 * extracts a spec from the token object, optionally wrapped with the object's attributes. Foreign
 * keys are translated by exporting them through the J128 provider's KeyFactory and importing the
 * result here.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.j128.provider.StructuredKeyFactorySpi;
import br.com.jalvalor.jca.CryptoFactory;
import br.com.jalvalor.license.License;
import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.CryptokiException;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.CryptokiObject;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.PrivateKeyObject;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.PublicKeyObject;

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

public class PKCS11KeyFactorySpi extends StructuredKeyFactorySpi {

	private static final Category LOG = Category.getInstance(PKCS11KeyFactorySpi.class.getName());
	
	/**
	 * Holds all algorithm-specific behaviour: it fills templates from specs, extracts specs from
	 * token objects, and names the spec classes, key type code and algorithm name used throughout.
	 */
	private KeyFactoryStrategy keyFactoryStrategy;

	/**
	 * Supplies the token whose object store receives each key created by this factory.
	 */
	private TokenContext tokenContext;

	public PKCS11KeyFactorySpi(KeyFactoryStrategy keyFactoryStrategy, TokenContext tokenContext) {
		this.keyFactoryStrategy = keyFactoryStrategy;
		this.tokenContext = tokenContext;
	}
	
	/**
	 * Used when the engine is instantiated without arguments. The engine information must be a
	 * PKCS11KeyFactoryEngineInfo and the provider a PKCS11Provider, otherwise the casts throw
	 * ClassCastException.
	 */
	public PKCS11KeyFactorySpi() {
		License.checkSDKJava();
		PKCS11KeyFactoryEngineInfo info = (PKCS11KeyFactoryEngineInfo) 
											this.getEngineInformation();
		this.keyFactoryStrategy = info.getKeyFactoryStrategy();
		this.tokenContext = ((PKCS11Provider)this.getProvider()).getTokenContext();
	}

	/**
	 * @see java.security.spec.KeySpec
	 */
	public PrivateKey engineGeneratePrivate(KeySpec keySpec) 
											throws InvalidKeySpecException {
		PrivateKeyAttributes keyAttributes;
		// A PKCS11KeySpec is unwrapped so the strategy only ever sees the inner algorithm spec,
		// while its attributes seed the template; a bare spec gets fresh default private key
		// attributes.
		if (keySpec instanceof PKCS11KeySpec) {
			PKCS11KeySpec pkcs11Spec = (PKCS11KeySpec)keySpec;
			// Attributes of any other type, such as public key attributes, are rejected here
			// before anything reaches the token.
			if (!(pkcs11Spec.getKeyAttributes() instanceof PrivateKeyAttributes)) {
				throw new InvalidKeySpecException("Wrong key spec: " +
									  "key attributes must be KeyAttributes");
			}
			keyAttributes = (PrivateKeyAttributes)pkcs11Spec.getKeyAttributes();
			keySpec = pkcs11Spec.getKeySpec();
		} else {
			keyAttributes = new PrivateKeyAttributes();
		}
		TemplateAttributeMap templateMap = keyAttributes.getCreationTemplateMap();
		
		// The template already holds the entries from keyAttributes; the strategy adds the
		// algorithm-specific key material from the spec.
		keyFactoryStrategy.createAttributesPrivate(templateMap, keySpec);
		
		// object class: private key
		templateMap.addAttribute(AttributeType.CLASS, 
				new Long(3L));
		// The class written just above is 3, the PKCS#11 value for a private key object, and the
		// key type is the strategy's code; both are added after the strategy has run.
		templateMap.addAttribute(AttributeType.KEY_TYPE, 
				new Long(keyFactoryStrategy.getKeyAlgType().getCode()));
		
		return createPrivateKey(templateMap);
	}

	/**
	 * @see java.security.spec.KeySpec
	 */
	public PublicKey engineGeneratePublic(KeySpec keySpec) 
											throws InvalidKeySpecException {
		PublicKeyAttributes keyAttributes;
		// Mirrors engineGeneratePrivate, but requires PublicKeyAttributes and seeds a public key
		// template.
		if (keySpec instanceof PKCS11KeySpec) {
			PKCS11KeySpec pkcs11Spec = (PKCS11KeySpec)keySpec;
			if (!(pkcs11Spec.getKeyAttributes() instanceof PublicKeyAttributes)) {
				throw new InvalidKeySpecException("Wrong key spec: " +
										  "key attributes must be KeyAttributes");
			}
			keyAttributes = (PublicKeyAttributes)pkcs11Spec.getKeyAttributes();
			keySpec = pkcs11Spec.getKeySpec();
		} else {
			keyAttributes = new PublicKeyAttributes();
		}
		TemplateAttributeMap templateMap = keyAttributes.getCreationTemplateMap();
		
		keyFactoryStrategy.createAttributesPublic(templateMap, keySpec);

		// object class: public key
		templateMap.addAttribute(AttributeType.CLASS, 
			new Long(2L));
		// The class written just above is 2, the PKCS#11 value for a public key object.
		templateMap.addAttribute(AttributeType.KEY_TYPE, 
			new Long(keyFactoryStrategy.getKeyAlgType().getCode()));
		
		return createPublicKey(templateMap);
	}

	/**
	 * @see java.security.KeyFactorySpi
	 */
	public KeySpec engineGetKeySpec(Key key, Class keySpec) 
											throws InvalidKeySpecException {
		// Keys from other providers are refused here; engineTranslateKey must be used to bring
		// them in first.
		if (key instanceof PKCS11PublicKey) {
			return getPublicKeySpec((PKCS11PublicKey)key, keySpec);
		} else if (key instanceof PKCS11PrivateKey) {
			return getPrivateKeySpec((PKCS11PrivateKey)key, keySpec);
		} else {
			throw new InvalidKeySpecException("Key must be instance of" +
					  "PKCS11PublicKey or PKCS11PrivateKey");
		}
	}
	
	private KeySpec getPublicKeySpec(PKCS11PublicKey pubKey, 
							Class keySpec) throws InvalidKeySpecException {
		// Only two classes are accepted. Asking for PKCS11KeySpec returns the strategy's spec
		// wrapped with attributes read from the token object; asking for the strategy's public
		// spec class returns that spec alone.
		if (!keySpec.equals(PKCS11KeySpec.class) 
		&& 
		!keySpec.equals(keyFactoryStrategy.getSpecClassPublic())) {
			throw new InvalidKeySpecException(
						"Key spec class must be PKCS11KeySpec or " +
						keyFactoryStrategy.getSpecClassPublic().getName());
		}
		
		PublicKeyObject keyObject = pubKey.getPublicKeyObject();
		KeySpec pubKeySpec = keyFactoryStrategy.extractSpecPublic(keyObject);
		if (keySpec.equals(PKCS11KeySpec.class)) {
			try {
				// Reading attributes queries the token and can fail with CryptokiException, which
				// is logged and turned into InvalidKeySpecException.
				PublicKeyAttributes keyAttributes = new PublicKeyAttributes(keyObject);
				return new PKCS11KeySpec(pubKeySpec, keyAttributes);
			} catch (CryptokiException e) {
				LOG.error("error reading key attributes", e);
				throw new InvalidKeySpecException("Error reading key attributes:" + e);
			}
		} else {
			return pubKeySpec;
		}
	}
	
	private KeySpec getPrivateKeySpec(PKCS11PrivateKey privKey, Class keySpec) 
							throws InvalidKeySpecException {
		// Same two accepted classes as for public keys, using the strategy's private spec class.
		if (!keySpec.equals(PKCS11KeySpec.class) 
		&& 
		!keySpec.equals(keyFactoryStrategy.getSpecClassPrivate())) {
			throw new InvalidKeySpecException(
						"Key spec class must be PKCS11KeySpec or " + 
						keyFactoryStrategy.getSpecClassPrivate().getName());
		}
		
		PrivateKeyObject keyObject = privKey.getPrivateKeyObject();
		KeySpec privKeySpec = keyFactoryStrategy.extractSpecPrivate(keyObject);
		if (keySpec.equals(PKCS11KeySpec.class)) {
			try {
				PrivateKeyAttributes keyAttributes = new PrivateKeyAttributes(keyObject);
				return new PKCS11KeySpec(privKeySpec, keyAttributes);
			} catch (CryptokiException e) {
				LOG.error("error reading key attributes", e);
				throw new InvalidKeySpecException("Error reading key attributes:" + e);
			}
		} else {
			return privKeySpec;
		}
	}
	
	public Key engineTranslateKey(Key key) throws InvalidKeyException {
		// PKCS#11 keys are returned as the same instance, not copied onto the token again.
		if (key instanceof PKCS11PublicKey || key instanceof PKCS11PrivateKey) {
			return key;
		} else {
			//Se não é uma chave PKCS11 deve ser uma chave que implementa a
			// especificação indicada pela KeyFactoryStrategy
			KeyFactory keyFactory;
			try {
				// The foreign key is exported through the J128 provider's KeyFactory for the key's
				// own algorithm name.
				keyFactory = CryptoFactory.getFactory().createKeyFactory(
					key.getAlgorithm(), "J128");
			} catch (NoSuchAlgorithmException e) {
				throw new InvalidKeyException("Error retrieving other KeyFactory:" + e);
			} catch (NoSuchProviderException e) {
				throw new InvalidKeyException("J128 Provider not found" + e); 
			}
			try {
				// Any key that is not a PublicKey is treated as private. Re-import goes through
				// engineGeneratePublic or engineGeneratePrivate, so a new object is created on the
				// token.
				if (key instanceof PublicKey) {
					KeySpec spec = 
						keyFactory.getKeySpec(key, 
								keyFactoryStrategy.getSpecClassPublic());
					return engineGeneratePublic(spec);
				} else {
					KeySpec spec = 
						keyFactory.getKeySpec(key, 
								keyFactoryStrategy.getSpecClassPrivate());
					return engineGeneratePrivate(spec);
				}
			} catch (InvalidKeySpecException e) {
				// Spec failures from both the export and the import end up here as
				// InvalidKeyException.
				throw new InvalidKeyException("Error creating PKCS11 Key");
			}
		}
	}
	
	private PublicKey createPublicKey(TemplateAttributeMap templateMap) 
	throws InvalidKeySpecException {
		try {
			// The cast to PublicKeyObject relies on the object store returning that type for a
			// template whose class is 2.
			CryptokiObject keyObject = tokenContext.getToken().getObjectStore().createObject(templateMap);
			return new PKCS11PublicKey(keyFactoryStrategy.getAlgorithm(), 
									 (PublicKeyObject)keyObject);
		} catch (CryptokiException e) {
			LOG.error("Error creating key in token", e);
			throw new InvalidKeySpecException("Error creating key in token:" + e);
		}
	}
	
	private PrivateKey createPrivateKey(TemplateAttributeMap templateMap) 
	throws InvalidKeySpecException {
		try {
			// The cast to PrivateKeyObject relies on the template's class being 3, as set by
			// engineGeneratePrivate.
			CryptokiObject keyObject = tokenContext.getToken().getObjectStore().createObject(templateMap);
			return new PKCS11PrivateKey(keyFactoryStrategy.getAlgorithm(), 
									 (PrivateKeyObject)keyObject);
		} catch (CryptokiException e) {
			LOG.error("Error creating key in token", e);
			throw new InvalidKeySpecException("Error creating key in token:" + e);
		}
	}
}
