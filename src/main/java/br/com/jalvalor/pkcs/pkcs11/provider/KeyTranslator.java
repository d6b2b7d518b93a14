/*
 * Keeps a process-wide registry that maps case-insensitive algorithm names and aliases to
 * KeyTranslator subclasses. The registry is filled with RSA when the class loads, and getInstance
 * hands out fresh instances from it. An instance fills a TemplateAttributeMap from a Java key. It
 * obtains a KeySpec through a KeyFactory from the J128 provider and passes it to per-kind hooks
 * that subclasses override; the default hooks reject the key kind. Subclasses also build KeySpecs
 * from token key objects.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.jca.CryptoFactory;
import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.KeyAlgType;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.CryptokiException;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.PrivateKeyObject;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.PublicKeyObject;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.SecretKeyObject;
import br.com.jalvalor.pkcs.pkcs11.provider.strategies.RSAKeyTranslator;

import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.SecretKey;

public abstract class KeyTranslator {
	/**
	 * Maps each trimmed, upper-cased alias to an upper-cased target name; getInstance always
	 * resolves a name through this map first.
	 */
	private static final Map aliases = new HashMap();
	/**
	 * Maps each upper-cased algorithm name to its translator class; static and shared by every
	 * caller of register and getInstance.
	 */
	private static final Map translators = new HashMap();

	/**
	 * Registers an alias (case-insensitive) for a target algorithm name.
	 */
	public static void registerAlias(String alias, String target) {
		// Normalizing both sides makes lookups ignore case and surrounding whitespace; registering
		// the same alias again replaces its target.
		alias = alias.trim().toUpperCase();
		target = target.trim().toUpperCase();
		aliases.put(alias, target);

	}

	/**
	 * Registers a {@link KeyTranslator} subclass for the given algorithm name.
	 */
	public static void register(String alg, Class translatorClass) {
		// Rejecting other classes here keeps the cast in getInstance from failing later.
		if (!KeyTranslator.class.isAssignableFrom(translatorClass)) {
			throw new IllegalArgumentException("Invalid class "+translatorClass.getName()+", must be subclass of "+KeyTranslator.class);
		}
		// Without this self-alias getInstance could not find the algorithm, because it only
		// reaches the translators map through an alias target.
		registerAlias(alg, alg);
		translators.put(alg.trim().toUpperCase(), translatorClass);
	}

	public static void register() {
		register("RSA", RSAKeyTranslator.class);
	}

	public static KeyTranslator getInstance(String alg)
		throws NoSuchAlgorithmException {
		String k = alg.trim().toUpperCase();
		String target = (String) aliases.get(k);
		if (target == null) throw new NoSuchAlgorithmException("No key translator registered for algorithm \"" + alg + "\"");
		Class translatorClass = (Class) translators.get(target);
		KeyTranslator translator;
		try {
			// newInstance needs an accessible no-argument constructor; each call creates a new
			// translator, so instances share no per-instance state.
			translator = (KeyTranslator) translatorClass.newInstance();
		} catch (InstantiationException e) {
			throw new NoSuchAlgorithmException("Could not instatiate register KeyTranslator class:" + translatorClass.getName() + " msg:" + e);
		} catch (IllegalAccessException e) {
			throw new NoSuchAlgorithmException("Could not instatiate register KeyTranslator class :" + translatorClass.getName() + " msg:" + e);
		}
		// Keeps the caller's spelling, not the normalized key: getInstance(" rsa ") finds "RSA"
		// but stores " rsa ", which buildAttributeTemplate then passes to the KeyFactory.
		translator.setAlgorithm(alg);
		return translator;
	}

	/**
	 * Stays empty until getInstance or setAlgorithm sets it.
	 */
	private String algorithm = "";

	static {
		// Static initializers run in text order, so both maps above already exist here; placing
		// this block before them would make register hit null maps.
		register();
	}

	public void setAlgorithm( String alg ) {
		this.algorithm = alg;
	}
	
	public String getAlgorithm() {
		return this.algorithm;
	}

	/**
	 * Fills the supplied {@link TemplateAttributeMap} with the corresponding attributes from the given
	 * key. The fields filled are key type, class and those added by the key spec translation.
	 * @param key The key
	 * @param map The map to store the attributes.
	 */
	public void buildAttributeTemplate(Key key, TemplateAttributeMap map)
		throws NoSuchAlgorithmException,
		NoSuchProviderException {
		// The key specs are obtained through the J128 JCA subprovider
		KeyFactory factory = CryptoFactory.getFactory().createKeyFactory(algorithm, "J128");
		// Add key type
		map.addAttribute(AttributeType.KEY_TYPE, new Long(getKeyAlgType().getCode()));
		// Key type is added for every key; a key that is none of the three kinds below gets no
		// class or spec attributes.
		try {
			if (key instanceof PrivateKey) {
				// Add class
				map.addAttribute(AttributeType.CLASS, new Long(3L));
				// The default spec-class hooks throw, so a key kind this translator does not
				// support fails before getKeySpec is called.
				Class specClass = getPrivateSpecClass();
				KeySpec spec = factory.getKeySpec(key, specClass);
				translatePrivateKeySpec(spec, map);
			} else if (key instanceof PublicKey) {
				// Add class
				map.addAttribute(AttributeType.CLASS, new Long(2L));
				Class specClass = getPublicSpecClass();
				KeySpec spec = factory.getKeySpec(key, specClass);
				translatePublicKeySpec(spec, map);
			} else if (key instanceof SecretKey) {
				// Add class
				map.addAttribute(AttributeType.CLASS, new Long(4L));
				Class specClass = getSecretSpecClass();
				KeySpec spec = factory.getKeySpec(key, specClass);
				translateSecretKeySpec(spec, map);
			}
		}
		catch (InvalidKeySpecException e) {
			// Spec failures reach callers as NoSuchAlgorithmException, with the original exception
			// kept only in the message text.
			throw new NoSuchAlgorithmException("Error while retrieving spec instance:" + e);
		}
	}

	public abstract KeyAlgType getKeyAlgType();

	/**
	 * The default hooks for all three key kinds reject that kind; a subclass overrides the
	 * spec-class and translate pair for each kind it supports.
	 */
	public Class getPrivateSpecClass()
		throws NoSuchAlgorithmException {
		throw new NoSuchAlgorithmException("Private keys not supported by this key translator(" + getClass().getName() + ")");
	}

	public void translatePrivateKeySpec(KeySpec spec, TemplateAttributeMap attrs)
		throws NoSuchAlgorithmException {
		throw new NoSuchAlgorithmException("Private keys not supported by this key translator(" + getClass().getName() + ")");
	}

	public Class getPublicSpecClass()
		throws NoSuchAlgorithmException {
		throw new NoSuchAlgorithmException("Public keys not supported by this key translator(" + getClass().getName() + ")");
	}

	public void translatePublicKeySpec(KeySpec spec, TemplateAttributeMap attrs)
		throws NoSuchAlgorithmException {
		throw new NoSuchAlgorithmException("Public keys not supported by this key translator(" + getClass().getName() + ")");
	}

	public Class getSecretSpecClass()
		throws NoSuchAlgorithmException {
		throw new NoSuchAlgorithmException("Secret keys not supported by this key translator(" + getClass().getName() + ")");
	}

	public void translateSecretKeySpec(KeySpec spec, TemplateAttributeMap attrs)
		throws NoSuchAlgorithmException {
		throw new NoSuchAlgorithmException("Secret keys not supported by this key translator(" + getClass().getName() + ")");
	}

	/**
	 * Abstract counterparts that build a KeySpec of the requested class from a token key object,
	 * the reverse direction of the translate hooks.
	 */
	public abstract KeySpec getPrivateKeySpec(PrivateKeyObject key, Class specClass)
		throws CryptokiException,
		NoSuchAlgorithmException;

	public abstract KeySpec getPublicKeySpec(PublicKeyObject key, Class specClass)
		throws CryptokiException,
		NoSuchAlgorithmException;

	public abstract KeySpec getSecretKeySpec(SecretKeyObject key, Class specClass)
		throws CryptokiException,
		NoSuchAlgorithmException;

}
