/*
 * Wraps a public key object on a token; each getter asks the inherited attribute accessors for one
 * attribute, with the object class and key type fixed by the constructor.
 */
package br.com.jalvalor.pkcs.pkcs11.jcryptoki;

import java.security.Principal;

import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.Handle;
import br.com.jalvalor.pkcs.pkcs11.KeyType;
import br.com.jalvalor.pkcs.pkcs11.ObjectClass;

/**
 * A public key on a token.
 */
public class PublicKeyObject extends KeyObject {

	PublicKeyObject(Token token, Handle handle) throws CryptokiException {
		// Fixes the object class to PUBLIC_KEY and the key type to PUBLIC for the superclass.
		super(token, handle, ObjectClass.PUBLIC_KEY, KeyType.PUBLIC);
	}

	public Principal getSubject() throws CryptokiException {
		// Decoded by the same helper as certificate subjects, so an absent or empty SUBJECT gives
		// null.
		return X509CertificateObject.principal((byte[]) getAttribute(AttributeType.SUBJECT.getCode()));
	}

	public Boolean isAbleToEncrypt() throws CryptokiException {
		return flag(AttributeType.ENCRYPT);
	}

	public Boolean isAbleToVerify() throws CryptokiException {
		return flag(AttributeType.VERIFY);
	}

	public Boolean isAbleToVerifyRecover() throws CryptokiException {
		return flag(AttributeType.VERIFY_RECOVER);
	}

	public Boolean isAbleToWrap() throws CryptokiException {
		return flag(AttributeType.WRAP);
	}

	public Boolean isTrusted() throws CryptokiException {
		return flag(AttributeType.TRUSTED);
	}
}
