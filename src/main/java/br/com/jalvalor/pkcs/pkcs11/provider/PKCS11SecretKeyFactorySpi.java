/*
 * Implements a secret key factory that creates its keys inside a PKCS#11 token.
 * engineGenerateSecret builds a creation template from optional caller attributes, the strategy's
 * attributes, and then the object class and key type. createKey stores that template through the
 * token's object store and wraps the result as a PKCS11SecretKey. engineGetKeySpec goes the other
 * way through the strategy. engineTranslateKey sends foreign keys through another factory's spec
 * into engineGenerateSecret.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.j128.provider.StructuredSecretKeyFactorySpi;
import br.com.jalvalor.jca.CryptoFactory;
import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.CryptokiException;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.CryptokiObject;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.SecretKeyObject;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;

import org.apache.log4j.Category;

public class PKCS11SecretKeyFactorySpi extends StructuredSecretKeyFactorySpi
{
	private static final Category LOG = Category.getInstance(PKCS11SecretKeyFactorySpi.class.getName());
	private SecretKeyFactoryStrategy strategy;
	private TokenContext tokenContext;
	
	public PKCS11SecretKeyFactorySpi(SecretKeyFactoryStrategy sfs,TokenContext tc)
	{
		this.strategy = sfs;
		this.tokenContext = tc;
	}
	
	/**
	 * Relies on getEngineInformation and getProvider returning a PKCS11SecretKeyFactoryEngineInfo
	 * and a PKCS11Provider; any other types make the casts fail.
	 */
	public PKCS11SecretKeyFactorySpi()
	{
		PKCS11SecretKeyFactoryEngineInfo i = (PKCS11SecretKeyFactoryEngineInfo)getEngineInformation();
		this.strategy = i.getSecretKeyFactoryStrategy();
		PKCS11Provider p = (PKCS11Provider)getProvider();
		this.tokenContext = p.getTokenContext();
	}

	public SecretKey engineGenerateSecret(KeySpec keyspec) throws InvalidKeySpecException
	{
		SecretKeyAttributes sa;
		// A PKCS11KeySpec carries caller-chosen token attributes plus an inner spec. The inner
		// spec replaces keyspec, so the strategy only ever sees the algorithm spec, while plain
		// specs start from empty attributes.
		if (keyspec instanceof PKCS11KeySpec){
			PKCS11KeySpec pks = (PKCS11KeySpec)keyspec;
			if (!(pks.getKeyAttributes() instanceof SecretKeyAttributes)){
				throw new InvalidKeySpecException("Wrong key spec: key attributes must be SecretKeyAttributes");
			} 
			sa = (SecretKeyAttributes)pks.getKeyAttributes();
			keyspec = pks.getKeySpec();
		}else
			sa = new SecretKeyAttributes();
		
		TemplateAttributeMap tam = sa.getCreationTemplateMap();
		// The strategy fills in algorithm-specific attributes from the spec before class and key
		// type are added.
		strategy.createAttributes(tam,keyspec);		
		
		// 4 = secret key object class
		tam.addAttribute(AttributeType.CLASS,new Long(4L));
		// The key type code comes from the strategy's algorithm type, not from the spec.
		tam.addAttribute(AttributeType.KEY_TYPE,new Long(strategy.getKeyAlgType().getCode()));

		return createKey(tam);
	}

	public KeySpec engineGetKeySpec(SecretKey key,Class keySpecClass) throws InvalidKeySpecException
	{
		if (!(key instanceof PKCS11SecretKey))
			throw new InvalidKeySpecException("SecretKey must be instance ofPKCS11SecretKey");
		
		// Only PKCS11KeySpec or the strategy's own spec class is accepted; any other class fails
		// before the token is touched.
		if (!keySpecClass.equals(PKCS11KeySpec.class) && 
			!keySpecClass.equals(strategy.getSpecClass()))
			throw new InvalidKeySpecException("Key spec class must be PKCS11KeySpec or "+strategy.getSpecClass().getName());
         
		PKCS11SecretKey pkcs11key = (PKCS11SecretKey)key;
		SecretKeyObject keyObject = pkcs11key.getSecretKeyObject();
		
		KeySpec ks = strategy.extractSpec(keyObject);
		
		// For PKCS11KeySpec, the extracted spec is paired with the key's current attributes, read
		// from the token, and a read failure becomes InvalidKeySpecException.
		if (keySpecClass.equals(PKCS11KeySpec.class))
		try{
			SecretKeyAttributes ka = new SecretKeyAttributes(keyObject);
			PKCS11KeySpec pks = new PKCS11KeySpec(ks,ka);
			return pks;
		}catch(CryptokiException ex){
			LOG.error("error reading key attributes",ex);
			throw new InvalidKeySpecException("Error reading key attributes:"+ex);
		}

		return ks;
	}

	/**
	 * A PKCS11SecretKey comes back as the same instance. Any other key is exported as the
	 * strategy's spec class through a factory for its algorithm and then recreated on the token,
	 * so the result is a new token object.
	 */
	public SecretKey engineTranslateKey(SecretKey secretKey) throws InvalidKeyException
	{
		if (secretKey instanceof PKCS11SecretKey)
			return secretKey;
		
		SecretKeyFactory sfs;
		try{
			sfs = CryptoFactory.getFactory().createSecretKeyFactory(secretKey.getAlgorithm());
		}catch(NoSuchAlgorithmException ex){
			throw new InvalidKeyException("Error retrieving other SecretKeyFactory:"+ex);
		}
		
		try{
			KeySpec ks = sfs.getKeySpec(secretKey,strategy.getSpecClass());
			return engineGenerateSecret(ks);
		}catch(InvalidKeySpecException ex){
			throw new InvalidKeyException("Error creating PKCS11 SecretKey");
		}		
	}
	
	/**
	 * The created object is cast to SecretKeyObject and given the strategy's algorithm name, and
	 * token errors become InvalidKeySpecException.
	 */
	private SecretKey createKey(TemplateAttributeMap tam) throws InvalidKeySpecException
	{
		try{
			CryptokiObject co = tokenContext.getToken().getObjectStore().createObject(tam);
			return new PKCS11SecretKey(strategy.getAlgorithm(),(SecretKeyObject)co);
		}catch(CryptokiException ex){
			LOG.error("Error creating key in token",ex);
			throw new InvalidKeySpecException("Error creating key in token:"+ex);
		}
	}
}
