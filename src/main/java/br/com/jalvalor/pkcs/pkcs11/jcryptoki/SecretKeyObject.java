/*
 * Wraps a secret key object on a token and exposes its usage and protection attributes as Boolean
 * flags read through the inherited flag calls. Unlike the private key it has no subject, and it
 * adds encrypt, verify and wrap flags.
 */
package br.com.jalvalor.pkcs.pkcs11.jcryptoki;

import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.Handle;
import br.com.jalvalor.pkcs.pkcs11.KeyType;
import br.com.jalvalor.pkcs.pkcs11.ObjectClass;

/**
 * A secret key on a token.
 */
public class SecretKeyObject extends KeyObject {

	/**
	 * Plain attribute codes with the same values as in PrivateKeyObject; the two classes keep
	 * separate copies, so a change must be made in both.
	 */
	private static final long CKA_ALWAYS_SENSITIVE = 0x165, CKA_NEVER_EXTRACTABLE = 0x164;

	SecretKeyObject(Token token, Handle handle) throws CryptokiException {
		// Class SECRET_KEY and key type SECRET are fixed for the superclass.
		super(token, handle, ObjectClass.SECRET_KEY, KeyType.SECRET);
	}

	public Boolean isSensitive() throws CryptokiException {
		return flag(AttributeType.SENSITIVE);
	}

	public Boolean isAbleToEncrypt() throws CryptokiException {
		return flag(AttributeType.ENCRYPT);
	}

	public Boolean isAbleToDecrypt() throws CryptokiException {
		return flag(AttributeType.DECRYPT);
	}

	public Boolean isAbleToSign() throws CryptokiException {
		return flag(AttributeType.SIGN);
	}

	public Boolean isAbleToVerify() throws CryptokiException {
		return flag(AttributeType.VERIFY);
	}

	public Boolean isAbleToWrap() throws CryptokiException {
		return flag(AttributeType.WRAP);
	}

	public Boolean isAbleToUnwrap() throws CryptokiException {
		return flag(AttributeType.UNWRAP);
	}

	public Boolean isExtractable() throws CryptokiException {
		return flag(AttributeType.EXTRACTABLE);
	}

	public Boolean hasAlwaysBeenSensitive() throws CryptokiException {
		return flag(CKA_ALWAYS_SENSITIVE);
	}

	public Boolean wasNeverExtractable() throws CryptokiException {
		return flag(CKA_NEVER_EXTRACTABLE);
	}
}
