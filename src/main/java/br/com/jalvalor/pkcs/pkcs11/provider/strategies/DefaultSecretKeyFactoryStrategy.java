/*
 * Converts between SecretKeySpec and token secret-key objects for one algorithm name and
 * KeyAlgType. createAttributes writes the spec's encoded bytes into a template as the VALUE
 * attribute. extractSpec reads VALUE back from a SecretKeyObject and pairs it with the algorithm
 * name.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.strategies;

import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.KeyAlgType;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.CryptokiException;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.SecretKeyObject;
import br.com.jalvalor.pkcs.pkcs11.provider.SecretKeyFactoryStrategy;

import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Category;

public class DefaultSecretKeyFactoryStrategy implements
		SecretKeyFactoryStrategy {

	private static final Category cat = Category
			.getInstance(DefaultSecretKeyFactoryStrategy.class.getName());

	private String algorithm;

	private KeyAlgType keyAlgType;

	public DefaultSecretKeyFactoryStrategy(String algorithm, KeyAlgType type) {
		this.algorithm = algorithm;
		this.keyAlgType = type;
	}

	/* (non-Javadoc)
	 * @see br.com.jalvalor.pkcs.pkcs11.provider.SecretKeyFactoryStrategy#getAlgorithm()
	 */
	public String getAlgorithm() {
		return algorithm;
	}

	/* (non-Javadoc)
	 * @see br.com.jalvalor.pkcs.pkcs11.provider.SecretKeyFactoryStrategy#getKeyAlgType()
	 */
	public KeyAlgType getKeyAlgType() {
		return keyAlgType;
	}

	/* (non-Javadoc)
	 * @see br.com.jalvalor.pkcs.pkcs11.provider.SecretKeyFactoryStrategy#getSpecClass()
	 */
	public Class getSpecClass() {
		// Only SecretKeySpec is handled; createAttributes and extractSpec both work with this
		// class.
		return SecretKeySpec.class;
	}

	/* (non-Javadoc)
	 * @see br.com.jalvalor.pkcs.pkcs11.provider.SecretKeyFactoryStrategy#createAttributes(br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap, java.security.spec.KeySpec)
	 */
	public void createAttributes(TemplateAttributeMap map, KeySpec spec)
			throws InvalidKeySpecException {
		// A spec of any other class makes the cast throw ClassCastException rather than
		// InvalidKeySpecException; the raw key bytes become the VALUE attribute.
		byte[] value = ((SecretKeySpec) spec).getEncoded();
		map.addAttribute(AttributeType.VALUE, value);
	}

	/* (non-Javadoc)
	 * @see br.com.jalvalor.pkcs.pkcs11.provider.SecretKeyFactoryStrategy#extractSpec(br.com.jalvalor.pkcs.pkcs11.jcryptoki.SecretKeyObject)
	 */
	public KeySpec extractSpec(SecretKeyObject kobj)
			throws InvalidKeySpecException {
		try {
			byte[] value = kobj.getByteArrayAttribute(AttributeType.VALUE);
			// The returned spec carries this strategy's algorithm name, not one read from the
			// token object.
			return new SecretKeySpec(value, algorithm);
		} catch (CryptokiException se) {
			cat.error("Error retrieving key value", se);
			// A token read failure is logged and rethrown as InvalidKeySpecException with the
			// cause kept.
			throw new InvalidKeySpecException("Error retrieving key value:"
					+ se, se);
		}
	}

	/**
	 * Appends a one-line label with the algorithm name; tab is not used.
	 */
	public void toString(StringBuffer sb, String tab) {
		sb.append("[FixedSizeSecretKeyFactoryStrategy:" + getAlgorithm() + "]");
	}
}
