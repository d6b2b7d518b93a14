/*
 * Finds, creates and classifies the objects of one token. Every path ends in getByHandle, which
 * reads the object's class attribute, and for certificates its certificate type, to choose the
 * wrapper subclass. getObjects runs a find operation under the session's lock and collects handles
 * in batches. It classifies them only afterwards, so an object removed in the meantime is dropped
 * instead of failing the whole listing.
 */
package br.com.jalvalor.pkcs.pkcs11.jcryptoki;

import java.util.ArrayList;
import java.util.List;

import com.sun.jna.NativeLong;
import com.sun.jna.ptr.NativeLongByReference;

import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.Handle;
import br.com.jalvalor.pkcs.pkcs11.ObjectClass;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.PKCS11Library.CK_ATTRIBUTE;

/**
 * The objects of a token: found, created and looked up through the token's
 * session.
 */
public class ObjectStore {

	private static final long CKC_X_509 = 0;
	private static final long CKR_OBJECT_HANDLE_INVALID = 0x82;

	private final Token token;

	ObjectStore(Token token) {
		this.token = token;
	}

	private NativeLong session() throws CryptokiException {
		return new NativeLong(token.session().getValue());
	}

	/**
	 * returns the object of the handle, of the class that it has on the token.
	 */
	public CryptokiObject getByHandle(Handle handle) throws CryptokiException {
		// A probe with no class is enough here, since reading an attribute uses only the token and
		// the handle.
		CryptokiObject probe = new CryptokiObject(token, handle, null);
		Long cls = (Long) probe.getAttribute(AttributeType.CLASS.getCode());
		if (cls == null)
			throw new CryptokiException("Object " + handle + " has no class");
		// Codes 1 to 4 map to the certificate, public key, private key and secret key wrappers.
		// Any other code gives a generic object that carries that code.
		switch (cls.intValue()) {
		case 1:
			Long type = (Long) probe.getAttribute(AttributeType.CERTIFICATE_TYPE.getCode());
			// Only X.509 certificates get their own subclass; a certificate with another type, or
			// with none, stays generic.
			if (type != null && type.longValue() == CKC_X_509)
				return new X509CertificateObject(token, handle);
			return new CryptokiObject(token, handle, ObjectClass.CERTIFICATE);
		case 2:
			return new PublicKeyObject(token, handle);
		case 3:
			return new PrivateKeyObject(token, handle);
		case 4:
			return new SecretKeyObject(token, handle);
		default:
			return new CryptokiObject(token, handle, new ObjectClass(cls.longValue()));
		}
	}

	/**
	 * creates an object with the attributes given.
	 */
	public CryptokiObject createObject(TemplateAttributeMap attributes) throws CryptokiException {
		// An empty map gives a null template, and count then passes 0 with it.
		CK_ATTRIBUTE[] template = Attributes.template(attributes.getTemplateAttributes());
		NativeLongByReference handle = new NativeLongByReference();
		CryptokiException.check(token.lib.C_CreateObject(session(), template, Attributes.count(template), handle).longValue(),
				"C_CreateObject");
		// The new object is classified by reading its attributes back, and its handle keeps the
		// current session.
		return getByHandle(new Handle(handle.getValue().longValue(), token.session()));
	}

	/**
	 * returns the objects of a class.
	 */
	public CryptokiObject[] getObjects(ObjectClass objectClass) throws CryptokiException {
		List handles = new ArrayList();
		// Holding the session's monitor stops other getObjects calls on it from interleaving their
		// init, find and final steps. This matters because PKCS #11 keeps one find state per
		// session.
		synchronized (token.session()) {
			CK_ATTRIBUTE[] template = Attributes.template(AttributeType.CLASS.getCode(),
					Long.valueOf(objectClass.getClassCode()));
			CryptokiException.check(token.lib.C_FindObjectsInit(session(), template, new NativeLong(1)).longValue(),
					"C_FindObjectsInit");
			try {
				NativeLong[] found = new NativeLong[64];
				NativeLongByReference count = new NativeLongByReference();
				// Repeats while a batch comes back full. For example, 130 objects take calls
				// returning 64, 64 and 2, and exactly 64 objects take a second call that returns
				// 0.
				do {
					CryptokiException.check(token.lib.C_FindObjects(session(), found, new NativeLong(found.length), count)
							.longValue(), "C_FindObjects");
					for (int i = 0; i < count.getValue().longValue(); i++)
						handles.add(new Handle(found[i].longValue(), null));
				} while (count.getValue().longValue() == found.length);
			} finally {
				// Ends the find even when a call failed, so the session can start another; its
				// return value is ignored.
				token.lib.C_FindObjectsFinal(session());
			}
		}
		// Each object is classified after the lock is released, through its own attribute reads.
		List res = new ArrayList();
		for (int i = 0; i < handles.size(); i++) {
			try {
				res.add(getByHandle((Handle) handles.get(i)));
			} catch (CryptokiException e) {
				// a session object found may be gone since, with the session that made it
				if (e.getReturnValue() == null || e.getReturnValue().getValue() != CKR_OBJECT_HANDLE_INVALID)
					throw e;
			}
		}
		return (CryptokiObject[]) res.toArray(new CryptokiObject[res.size()]);
	}
}
