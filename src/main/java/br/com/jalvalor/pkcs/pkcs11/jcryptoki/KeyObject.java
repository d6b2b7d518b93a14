/*
 * Represents a key object whose key algorithm is read from the token once, at construction, and
 * kept. The identifier, dates, label and flags are read anew on each call through
 * CryptokiObject.getAttribute.
 */
package br.com.jalvalor.pkcs.pkcs11.jcryptoki;

import java.util.Date;

import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.Handle;
import br.com.jalvalor.pkcs.pkcs11.KeyAlgType;
import br.com.jalvalor.pkcs.pkcs11.KeyType;
import br.com.jalvalor.pkcs.pkcs11.ObjectClass;

/**
 * A key on a token; its algorithm and type are read when it is found.
 */
public class KeyObject extends CryptokiObject {

	private final KeyAlgType keyAlgorithm;
	private final KeyType keyType;

	KeyObject(Token token, Handle handle, ObjectClass objectClass, KeyType keyType) throws CryptokiException {
		super(token, handle, objectClass);
		// Runs against the token's session during construction; a missing or unreadable KEY_TYPE
		// leaves keyAlgorithm null rather than failing.
		Long code = (Long) getAttribute(AttributeType.KEY_TYPE.getCode());
		this.keyAlgorithm = code == null ? null : new KeyAlgType(code.longValue());
		// keyType comes from the caller, not from the token.
		this.keyType = keyType;
	}

	public KeyAlgType getKeyAlgorithm() {
		return keyAlgorithm;
	}

	public KeyType getKeyType() {
		return keyType;
	}

	public byte[] getIdentifier() throws CryptokiException {
		return (byte[]) getAttribute(AttributeType.ID.getCode());
	}

	public void setIdentifier(byte[] id) throws CryptokiException {
		setAttribute(AttributeType.ID, id);
	}

	public Date getStartDate() throws CryptokiException {
		// The casts assume Attributes.read yields the named type for this code; a null result
		// passes through.
		return (Date) getAttribute(AttributeType.START_DATE.getCode());
	}

	public Date getEndDate() throws CryptokiException {
		return (Date) getAttribute(AttributeType.END_DATE.getCode());
	}

	public Boolean isDeriveSupported() throws CryptokiException {
		return flag(AttributeType.DERIVE);
	}

	public Boolean isToken() throws CryptokiException {
		return flag(AttributeType.TOKEN);
	}

	public Boolean isPrivate() throws CryptokiException {
		return flag(AttributeType.PRIVATE);
	}

	public Boolean isModifiable() throws CryptokiException {
		return flag(AttributeType.MODIFIABLE);
	}

	public String getLabel() throws CryptokiException {
		return (String) getAttribute(AttributeType.LABEL.getCode());
	}
}
