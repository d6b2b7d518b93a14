/*
 * Wraps a certificate object on a token and decodes its DER name attributes into X500Principal
 * values; the static principal helper is also used by the key object classes of this package for
 * their SUBJECT.
 */
package br.com.jalvalor.pkcs.pkcs11.jcryptoki;

import java.security.Principal;

import javax.security.auth.x500.X500Principal;

import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.Handle;
import br.com.jalvalor.pkcs.pkcs11.ObjectClass;

/**
 * An X.509 certificate on a token.
 */
public class X509CertificateObject extends CryptokiObject {

	X509CertificateObject(Token token, Handle handle) {
		super(token, handle, ObjectClass.CERTIFICATE);
	}

	static Principal principal(byte[] encoded) {
		// Null or zero-length bytes mean no name and give null; malformed DER makes X500Principal
		// throw IllegalArgumentException.
		return encoded == null || encoded.length == 0 ? null : new X500Principal(encoded);
	}

	/**
	 * returns a name attribute (SUBJECT, ISSUER) as a principal, or null.
	 */
	public Principal getPrincipalAttribute(AttributeType type) throws CryptokiException {
		return principal((byte[]) getAttribute(type.getCode()));
	}

	public Principal getSubject() throws CryptokiException {
		return getPrincipalAttribute(AttributeType.SUBJECT);
	}
}
