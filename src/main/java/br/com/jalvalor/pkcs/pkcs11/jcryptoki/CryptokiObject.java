/*
 * Represents one object on a token by its handle, and reads, writes or destroys its attributes
 * through Attributes and the token's library, taking the session from the token on each call.
 * getAttribute is the single read path: flag, getAttributes, getBigIntegerAttribute and
 * getByteArrayAttribute all build on it and share its rule that an unreadable attribute is null.
 */
package br.com.jalvalor.pkcs.pkcs11.jcryptoki;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.Set;

import com.sun.jna.NativeLong;

import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.Handle;
import br.com.jalvalor.pkcs.pkcs11.ObjectClass;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttribute;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;

/**
 * An object on a token. Its attributes are read and written through the
 * token's session; one that is absent, sensitive or can't be read is null.
 */
public class CryptokiObject {

	final Token token;
	private final Handle handle;
	private final ObjectClass objectClass;

	CryptokiObject(Token token, Handle handle, ObjectClass objectClass) {
		this.token = token;
		this.handle = handle;
		this.objectClass = objectClass;
	}

	public Handle getHandle() {
		return handle;
	}

	public ObjectClass getObjectClass() {
		return objectClass;
	}

	private NativeLong session() throws CryptokiException {
		return new NativeLong(token.session().getValue());
	}

	/**
	 * reads one attribute; null when it is absent, sensitive or can't be read.
	 */
	Object getAttribute(long code) throws CryptokiException {
		Object[] value = new Object[1];
		// Three return values give null. Any other value goes to CryptokiException.check with the
		// attribute code in hex in the call name, e.g. C_GetAttributeValue(0x110).
		long rv = Attributes.read(token.lib, token.session().getValue(), handle.getValue(), code, value);
		if (rv == Attributes.CKR_ATTRIBUTE_SENSITIVE || rv == Attributes.CKR_ATTRIBUTE_TYPE_INVALID
				|| rv == Attributes.CKR_GENERAL_ERROR)
			return null;
		CryptokiException.check(rv, "C_GetAttributeValue(0x" + Long.toHexString(code) + ")");
		return value[0];
	}

	/**
	 * Only for codes that Attributes.decode turns into a Boolean; any other decoded type makes the
	 * cast throw ClassCastException.
	 */
	Boolean flag(long code) throws CryptokiException {
		return (Boolean) getAttribute(code);
	}

	Boolean flag(AttributeType type) throws CryptokiException {
		return flag(type.getCode());
	}

	/**
	 * reads the attributes of the types given (AttributeTypes).
	 */
	public TemplateAttributeMap getAttributes(Set types) throws CryptokiException {
		TemplateAttributeMap res = new TemplateAttributeMap();
		// Costs one or two module calls per type. A type that can't be read is added with a null
		// value.
		for (Iterator i = types.iterator(); i.hasNext();) {
			AttributeType type = (AttributeType) i.next();
			res.addAttribute(type, getAttribute(type.getCode()));
		}
		return res;
	}

	public BigInteger getBigIntegerAttribute(AttributeType type) throws CryptokiException {
		Object value = getAttribute(type.getCode());
		// A Long is taken by value. Anything else is encoded again and read as an unsigned
		// magnitude, so the bytes {0x01, 0x00} give 256 and Boolean true gives 1.
		if (value instanceof Long)
			return BigInteger.valueOf(((Long) value).longValue());
		return value == null ? null : new BigInteger(1, Attributes.encode(value));
	}

	public byte[] getByteArrayAttribute(AttributeType type) throws CryptokiException {
		Object value = getAttribute(type.getCode());
		// Encoded again from the decoded value, so a Long comes back as NativeLong.SIZE bytes in
		// native order and a label as its UTF-8 bytes.
		return value == null ? null : Attributes.encode(value);
	}

	/**
	 * A null value is sent as a null pointer with length 0.
	 */
	public void setAttribute(AttributeType type, Object value) throws CryptokiException {
		CryptokiException.check(token.lib.C_SetAttributeValue(session(), new NativeLong(handle.getValue()),
				Attributes.template(type.getCode(), value), new NativeLong(1)).longValue(), "C_SetAttributeValue(" + type + ")");
	}

	public void setAttribute(TemplateAttribute attribute) throws CryptokiException {
		setAttribute(attribute.getType(), attribute.getValue());
	}

	/**
	 * destroys the object on the token.
	 */
	public void remove() throws CryptokiException {
		CryptokiException.check(token.lib.C_DestroyObject(session(), new NativeLong(handle.getValue())).longValue(),
				"C_DestroyObject");
	}

	/**
	 * Equality and the hash use the handle only, ignoring the token and the object class.
	 */
	public boolean equals(Object other) {
		return other instanceof CryptokiObject && ((CryptokiObject) other).handle.equals(handle);
	}

	public int hashCode() {
		return handle.hashCode();
	}

	public String toString() {
		return "[" + getClass().getSimpleName() + " " + handle.getValue() + "]";
	}
}
