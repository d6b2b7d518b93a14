/*
 * Serves a secret key factory for one algorithm: createAttributes fills a template from a KeySpec,
 * extractSpec reads a secret key object back into a spec of the class getSpecClass names, and
 * unusable specs raise InvalidKeySpecException.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import br.com.jalvalor.pkcs.pkcs11.KeyAlgType;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.SecretKeyObject;

/**
 * Turns secret key specs of an algorithm into token attributes and back.
 */
public interface SecretKeyFactoryStrategy {

	String getAlgorithm();

	KeyAlgType getKeyAlgType();

	Class getSpecClass();

	void createAttributes(TemplateAttributeMap map, KeySpec spec) throws InvalidKeySpecException;

	KeySpec extractSpec(SecretKeyObject kobj) throws InvalidKeySpecException;

	void toString(StringBuffer sb, String tab);
}
