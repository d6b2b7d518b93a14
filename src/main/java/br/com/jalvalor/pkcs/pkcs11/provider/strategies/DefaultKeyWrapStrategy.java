/*
 * Implements key wrapping and unwrapping by calling the token's wrapKey and unwrapKey functions
 * with a mechanism, parameter bytes and wrapping-key handle fixed at construction. Both operations
 * get a session from the TokenContext and turn a nonzero return value into a KeyWrapException.
 * Unwrapping builds the new key's attribute template from the configured template plus a class and
 * key type derived from the caller's arguments. It then looks the resulting handle up in the
 * token's object store and returns it as a PKCS11PrivateKey, PKCS11PublicKey or PKCS11SecretKey.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.strategies;

import br.com.jalvalor.misc.Tools;
import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.CryptokiFunctions;
import br.com.jalvalor.pkcs.pkcs11.GenerateKeyResult;
import br.com.jalvalor.pkcs.pkcs11.Handle;
import br.com.jalvalor.pkcs.pkcs11.MechanismType;
import br.com.jalvalor.pkcs.pkcs11.ReturnValue;
import br.com.jalvalor.pkcs.pkcs11.SessionHandle;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;
import br.com.jalvalor.pkcs.pkcs11.WrapKeyResult;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.CryptokiException;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.CryptokiObject;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.ObjectStore;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.PrivateKeyObject;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.PublicKeyObject;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.SecretKeyObject;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.Token;
import br.com.jalvalor.pkcs.pkcs11.provider.KeyTypeMap;
import br.com.jalvalor.pkcs.pkcs11.provider.KeyTypeMapException;
import br.com.jalvalor.pkcs.pkcs11.provider.KeyWrapException;
import br.com.jalvalor.pkcs.pkcs11.provider.KeyWrapStrategy;
import br.com.jalvalor.pkcs.pkcs11.provider.PKCS11PrivateKey;
import br.com.jalvalor.pkcs.pkcs11.provider.PKCS11PublicKey;
import br.com.jalvalor.pkcs.pkcs11.provider.PKCS11SecretKey;
import br.com.jalvalor.pkcs.pkcs11.provider.TokenContext;

import java.security.Key;

import org.apache.log4j.Category;

public class DefaultKeyWrapStrategy implements KeyWrapStrategy {

	private static final Category cat = Category
			.getInstance(DefaultKeyWrapStrategy.class.getName());

	/**
	 * Shared by every instance built without a template; unwrap builds a fresh map from it rather
	 * than adding attributes to it directly.
	 */
	private static final TemplateAttributeMap DEFAULT_TEMPLATE = new TemplateAttributeMap();

	private final byte[] params;

	private final TemplateAttributeMap keyTemplate;

	private final MechanismType mechanism;

	private final Handle wrappingKey;

	private final TokenContext context;

	/**
	 * A null keyTemplate falls back to DEFAULT_TEMPLATE, so keyTemplate is never null afterwards;
	 * params may stay null and are passed as is to the token calls.
	 */
	public DefaultKeyWrapStrategy(TokenContext context,
			MechanismType mechanism, Handle key,
			TemplateAttributeMap keyTemplate, byte[] params) {
		this.mechanism = mechanism;
		this.wrappingKey = key;
		cat.info("DefaultKeyWrapStrategy(context," + mechanism + "," + key
				+ ",template," + Tools.toHex(params) + ")");
		if (keyTemplate != null) {
			this.keyTemplate = keyTemplate;
		} else {
			this.keyTemplate = DEFAULT_TEMPLATE;
		}
		this.params = params;
		this.context = context;
	}

	public DefaultKeyWrapStrategy(TokenContext context,
			MechanismType mechanism, Handle key, byte[] params) {
		this(context, mechanism, key, null, params);
	}

	public DefaultKeyWrapStrategy(TokenContext context,
			MechanismType mechanism, Handle key,
			TemplateAttributeMap keyTemplate) {
		this(context, mechanism, key, keyTemplate, null);
	}

	public DefaultKeyWrapStrategy(TokenContext context,
			MechanismType mechanism, Handle key) {
		this(context, mechanism, key, null, null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see br.com.jalvalor.pkcs.pkcs11.provider.KeyWrapStrategy#wrap(br.com.jalvalor.pkcs.pkcs11.Handle)
	 */
	public byte[] wrap(Handle key) throws KeyWrapException {
		CryptokiFunctions funcs = context.getFunctions();
		SessionHandle session;
		try {
			// wrap asks for its session with false, while unwrap asks with true; a
			// CryptokiException here aborts before any token call.
			session = context.getSession(false).getHandle();
		} catch (CryptokiException ce) {
			throw new KeyWrapException("Error opening token session", ce);
		}
		WrapKeyResult res = funcs.wrapKey(session, mechanism, params,
				wrappingKey, key);
		ReturnValue rv = res.getResult();
		// PKCS#11 reports success as return value 0, so any other code is treated as failure and
		// no data is returned.
		if (rv.getValue() != 0L) {
			throw new KeyWrapException("Error wrapping key :" + rv);
		}
		return res.getData();
	}

	public Key unwrap(byte[] wrappedKey, String wrappedKeyAlgorithm,
			int wrappedKeyType) throws KeyWrapException {
		CryptokiFunctions funcs = context.getFunctions();
		SessionHandle session;
		try {
			session = context.getSession(true).getHandle();
		} catch (CryptokiException ce) {
			throw new KeyWrapException("Error opening token session", ce);
		}
		// A new map is built for each call, so the CLASS and KEY_TYPE added below go into it and
		// not into the template held by this strategy.
		TemplateAttributeMap map = new TemplateAttributeMap(keyTemplate);
		cat.debug("original template:" + keyTemplate + " map:" + map);
		// Both attributes come from the caller's arguments; an unknown algorithm name fails in
		// getKeyType before unwrapKey is called.
		map.addAttribute(AttributeType.CLASS,
				getObjectClass(wrappedKeyType));
		map.addAttribute(AttributeType.KEY_TYPE,
				getKeyType(wrappedKeyAlgorithm));
		GenerateKeyResult res = funcs.unwrapKey(session, mechanism, params,
				wrappingKey, wrappedKey, map.getTemplateAttributes());
		ReturnValue rv = res.getResult();
		if (rv.getValue() != 0L) {
			throw new KeyWrapException("Error unwrapping key :" + rv);
		}
		// The handle returned by the token is turned into a JCA Key using the same algorithm name
		// and type code that built the template.
		return toKey(res.getKeyHandle(), wrappedKeyAlgorithm,
				wrappedKeyType);
	}

	// type follows PKCS#11 object classes: 2 = public key, 3 = private key
	private Key toKey(Handle keyHandle, String alg, int type)
			throws KeyWrapException {
		Token token = context.getToken();
		ObjectStore store = token.getObjectStore();
		CryptokiObject kobj;
		try {
			kobj = store.getByHandle(keyHandle);
		} catch (CryptokiException ce) {
			throw new KeyWrapException("Error retrieving key", ce);
		}
		// Type 3 yields a private key and 2 a public key; every other value, such as 1 or 5,
		// yields a secret key. The cast throws ClassCastException if the stored object is of
		// another kind.
		switch (type) {
		case 3:
			return new PKCS11PrivateKey(alg, (PrivateKeyObject) kobj);
		case 2:
			return new PKCS11PublicKey(alg, (PublicKeyObject) kobj);
		default:
			return new PKCS11SecretKey(alg, (SecretKeyObject) kobj);
		}
	}

	// maps to PKCS#11 object classes: 2 = public, 3 = private, 4 = secret
	private Long getObjectClass(int keyType) throws KeyWrapException {
		long cls;
		// Same split as toKey, so template and returned key agree: wrappedKeyType 3 gives class 3,
		// 2 gives class 2, and any other value, such as 1, gives class 4.
		switch (keyType) {
		case 3:
			cls = 3L;
			break;
		case 2:
			cls = 2L;
			break;
		default:
			cls = 4L;
		}
		return new Long(cls);
	}

	private Long getKeyType(String alg) throws KeyWrapException {
		try {
			// The algorithm name is mapped to its numeric key-type code; a lookup failure is
			// rethrown as KeyWrapException with the cause kept.
			return new Long(KeyTypeMap.fromName(alg));
		} catch (KeyTypeMapException e) {
			throw new KeyWrapException(
					"Error locating key algorithm code", e);
		}
	}
}
