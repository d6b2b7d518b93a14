/*
 * Wraps a private key object on a token: each getter reads one attribute through the inherited
 * getAttribute or flag calls, and setSubject writes the SUBJECT attribute. The subject is stored
 * as DER and turned into an X500Principal by the helper of X509CertificateObject, so key and
 * certificate subjects decode the same way.
 */
package br.com.jalvalor.pkcs.pkcs11.jcryptoki;

import java.security.Principal;

import javax.security.auth.x500.X500Principal;

import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.Handle;
import br.com.jalvalor.pkcs.pkcs11.KeyType;
import br.com.jalvalor.pkcs.pkcs11.ObjectClass;
import br.com.jalvalor.pkix.x509.X509Exception;
import br.com.jalvalor.pkix.x509.X509Principal;

/**
 * A private key on a token.
 */
public class PrivateKeyObject extends KeyObject {

	/**
	 * Attribute codes passed to flag as plain numbers, beside the AttributeType constants used for
	 * the other flags.
	 */
	private static final long CKA_SECONDARY_AUTH = 0x200, CKA_ALWAYS_SENSITIVE = 0x165, CKA_NEVER_EXTRACTABLE = 0x164;

	PrivateKeyObject(Token token, Handle handle) throws CryptokiException {
		super(token, handle, ObjectClass.PRIVATE_KEY, KeyType.PRIVATE);
	}

	public Principal getSubject() throws CryptokiException {
		// An absent or empty SUBJECT gives null rather than an exception.
		return X509CertificateObject.principal((byte[]) getAttribute(AttributeType.SUBJECT.getCode()));
	}

	/**
	 * writes the DER encoding of the subject's name.
	 */
	public void setSubject(Principal subject) throws CryptokiException {
		byte[] encoded;
		try {
			// An X509Principal supplies its own encoding; any other Principal is re-parsed from
			// its getName() string as an X.500 name, and a null subject fails there with a
			// NullPointerException.
			encoded = subject instanceof X509Principal ? ((X509Principal) subject).getEncoded()
					: new X500Principal(subject.getName()).getEncoded();
		} catch (X509Exception e) {
			throw new CryptokiException("Cannot encode subject " + subject + ": " + e.getMessage());
		}
		setAttribute(AttributeType.SUBJECT, encoded);
	}

	public Boolean isSensitive() throws CryptokiException {
		return flag(AttributeType.SENSITIVE);
	}

	public Boolean isSencodaryAuthenticationRequired() throws CryptokiException {
		return flag(CKA_SECONDARY_AUTH);
	}

	public Boolean isAbleToDecrypt() throws CryptokiException {
		return flag(AttributeType.DECRYPT);
	}

	public Boolean isAbleToSign() throws CryptokiException {
		return flag(AttributeType.SIGN);
	}

	public Boolean isAbleToSignWithRecovery() throws CryptokiException {
		return flag(AttributeType.SIGN_RECOVER);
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
