/*
 * Serves a key factory for one algorithm: createAttributesPublic and createAttributesPrivate fill
 * a TemplateAttributeMap from a KeySpec, and the extractSpec methods read a key object back into a
 * spec of the classes named by getSpecClassPublic and getSpecClassPrivate. A spec the strategy
 * cannot handle is reported as InvalidKeySpecException.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import br.com.jalvalor.pkcs.pkcs11.KeyAlgType;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.PrivateKeyObject;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.PublicKeyObject;

/**
 * Turns key specs of an algorithm into token attributes and back.
 */
public interface KeyFactoryStrategy {

	String getAlgorithm();

	KeyAlgType getKeyAlgType();

	void createAttributesPublic(TemplateAttributeMap map, KeySpec spec) throws InvalidKeySpecException;

	void createAttributesPrivate(TemplateAttributeMap map, KeySpec spec) throws InvalidKeySpecException;

	KeySpec extractSpecPublic(PublicKeyObject kobj) throws InvalidKeySpecException;

	KeySpec extractSpecPrivate(PrivateKeyObject kobj) throws InvalidKeySpecException;

	Class getSpecClassPublic();

	Class getSpecClassPrivate();

	void toString(StringBuffer sb, String tab);
}
