/*
 * Wraps a secret key object that lives on a PKCS#11 token as a javax.crypto.SecretKey. Unlike the
 * asymmetric wrappers, getEncoded reads the raw VALUE attribute from the token on each call.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.CryptokiException;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.KeyObject;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.SecretKeyObject;

import javax.crypto.SecretKey;

public class PKCS11SecretKey implements SecretKey, KeyHandle
{
	private final String alg;
	private final SecretKeyObject secretKeyObject;
	
	public PKCS11SecretKey(String alg, SecretKeyObject secretKeyObject)
	{
		this.alg= alg;
		this.secretKeyObject = secretKeyObject;
	}
	
	public PKCS11SecretKey(SecretKeyObject secretKeyObject)
	{
		this.secretKeyObject = secretKeyObject;
		this.alg = secretKeyObject.getKeyAlgorithm().getJavaName();
	}

	public String getAlgorithm()
	{
		return alg;
	}

	public String getFormat()
	{
		return "pkcs11";
	}

	/**
	 * Reads the key value from the token on every call. Because getEncoded declares no checked
	 * exceptions, a CryptokiException is turned into an unchecked RuntimeException carrying its
	 * text.
	 */
	public byte[] getEncoded()
	{
		try{
			return secretKeyObject.getByteArrayAttribute(AttributeType.VALUE);
		}catch(CryptokiException ex){
			throw new RuntimeException("Cannot extract key value: "+ex);
		}
	}
	
	public KeyObject getKeyObject()
	{
		return secretKeyObject;
	}

	public SecretKeyObject getSecretKeyObject()
	{
		return secretKeyObject;
	}
}
