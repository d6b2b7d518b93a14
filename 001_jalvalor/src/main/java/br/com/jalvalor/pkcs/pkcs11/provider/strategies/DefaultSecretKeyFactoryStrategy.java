/*
 * Converts between SecretKeySpec and token secret-key attributes by copying the raw key bytes into
 * or out of the VALUE attribute, with the algorithm name fixed per instance.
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

public class DefaultSecretKeyFactoryStrategy implements SecretKeyFactoryStrategy {

	private static final Category LOGGER = Category
			.getInstance(DefaultSecretKeyFactoryStrategy.class.getName());

	private String algorithm;

	private KeyAlgType keyAlgType;

	public DefaultSecretKeyFactoryStrategy(String algorithm,
			KeyAlgType keyAlgType) {
		super();
		this.algorithm = algorithm;
		this.keyAlgType = keyAlgType;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public KeyAlgType getKeyAlgType() {
		return keyAlgType;
	}

	public Class getSpecClass() {
		return SecretKeySpec.class;
	}

	/**
	 * The spec must be a SecretKeySpec; any other KeySpec makes the cast throw ClassCastException
	 * rather than InvalidKeySpecException. Only VALUE is added; any other attributes come from the
	 * caller's map.
	 */
	public void createAttributes(TemplateAttributeMap attribs, KeySpec spec)
			throws InvalidKeySpecException {
		SecretKeySpec fixedSpec = (SecretKeySpec) spec;
		byte keyValue[] = fixedSpec.getEncoded();
		attribs.addAttribute(AttributeType.VALUE, keyValue);
	}

	/**
	 * Reads VALUE from the token object and labels it with this strategy's algorithm. A
	 * CryptokiException is logged and turned into an InvalidKeySpecException whose message holds
	 * the original exception text, without chaining it as cause.
	 */
	public KeySpec extractSpec(SecretKeyObject aobj)
			throws InvalidKeySpecException {
		try {
			byte keyValue[] = aobj.getByteArrayAttribute(AttributeType.VALUE);
			return new SecretKeySpec(keyValue, algorithm);
		} catch (CryptokiException cke) {
			LOGGER.error("Error retrieving key value", cke);
			throw new InvalidKeySpecException(new StringBuffer(
					"Error retrieving key value:").append(cke).toString());
		}
	}

	public void toString(StringBuffer buf, String ident) {
		buf
				.append(new StringBuffer(
						"[FixedSizeSecretKeyFactoryStrategy:").append(
						getAlgorithm()).append("]").toString());
	}
}
