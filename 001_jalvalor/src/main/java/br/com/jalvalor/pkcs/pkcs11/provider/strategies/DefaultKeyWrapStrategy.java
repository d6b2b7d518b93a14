/*
 * Wraps and unwraps keys on a PKCS#11 token. The mechanism, wrapping key, optional mechanism
 * parameters and unwrap template are all fixed at construction. Both wrap and unwrap take the
 * functions and a session handle from the TokenContext, make a single wrapKey or unwrapKey call,
 * and treat any nonzero return value as failure. Before its call, unwrap adds CLASS and KEY_TYPE
 * to the template. After the call it looks the new handle up in the token's ObjectStore and
 * returns a provider key object of public, private or secret kind.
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

	private static final Category LOGGER = Category
			.getInstance(DefaultKeyWrapStrategy.class.getName());

	/**
	 * Shared by every instance built without a template, so unwrap always has a non-null map to
	 * start from.
	 */
	private static final TemplateAttributeMap EMPTY_TEMPLATE = new TemplateAttributeMap();

	/**
	 * May be null; it is passed unchanged to both wrapKey and unwrapKey as the mechanism parameter
	 * bytes.
	 */
	private final byte mechanismParams[];

	private final TemplateAttributeMap keyTemplate;

	private final MechanismType mechanism;

	private final Handle wrappingKey;

	private final TokenContext tokenContext;

	public DefaultKeyWrapStrategy(TokenContext context,
			MechanismType mechanism, Handle wrappingKey,
			TemplateAttributeMap keyTemplate, byte mechanismParams[]) {
		this.mechanism = mechanism;
		this.wrappingKey = wrappingKey;
		LOGGER
				.info(new StringBuffer("DefaultKeyWrapStrategy(context,")
						.append(mechanism).append(",").append(wrappingKey)
						.append(",template,").append(Tools.toHex(mechanismParams))
						.append(")").toString());
		if (keyTemplate != null)
			this.keyTemplate = keyTemplate;
		else
			this.keyTemplate = EMPTY_TEMPLATE;
		this.mechanismParams = mechanismParams;
		this.tokenContext = context;
	}

	public DefaultKeyWrapStrategy(TokenContext context,
			MechanismType mechanism, Handle wrappingKey, byte mechanismParams[]) {
		this(context, mechanism, wrappingKey, null, mechanismParams);
	}

	public DefaultKeyWrapStrategy(TokenContext context,
			MechanismType mechanism, Handle wrappingKey,
			TemplateAttributeMap keyTemplate) {
		this(context, mechanism, wrappingKey, keyTemplate, null);
	}

	public DefaultKeyWrapStrategy(TokenContext context,
			MechanismType mechanism, Handle wrappingKey) {
		this(context, mechanism, wrappingKey, null, null);
	}

	public byte[] wrap(Handle key) throws KeyWrapException {
		CryptokiFunctions functions = tokenContext.getFunctions();
		SessionHandle session;
		try {
			// A CryptokiException from getting the session is rethrown as KeyWrapException with
			// the cause kept; unwrap does the same.
			session = tokenContext.getSession(false).getHandle();
		} catch (CryptokiException e) {
			throw new KeyWrapException("Error opening token session", e);
		}

		WrapKeyResult result = functions.wrapKey(session, mechanism,
				mechanismParams, wrappingKey, key);
		ReturnValue res = result.getResult();
		// Zero is the success code; on any other value the ReturnValue goes into the exception
		// message and no data is returned.
		if (res.getValue() != 0L) {
			throw new KeyWrapException(new StringBuffer(
					"Error wrapping key :").append(res).toString());
		} else {
			return result.getData();
		}
	}

	public Key unwrap(byte wrappedKey[], String algorithm, int type)
			throws KeyWrapException {
		CryptokiFunctions functions = tokenContext.getFunctions();
		SessionHandle session;
		try {
			session = tokenContext.getSession(false).getHandle();
		} catch (CryptokiException e) {
			throw new KeyWrapException("Error opening token session", e);
		}

		// Starts from the configured template, then sets CLASS from type and KEY_TYPE from the
		// algorithm name, so callers need not put either into the template themselves.
		TemplateAttributeMap map = new TemplateAttributeMap(
				keyTemplate);
		LOGGER.debug(new StringBuffer("original template:")
				.append(keyTemplate).append(" map:").append(map).toString());
		map.addAttribute(AttributeType.CLASS, getObjectClass(type));
		map.addAttribute(AttributeType.KEY_TYPE, keyTypeCode(algorithm));

		GenerateKeyResult result = functions.unwrapKey(session,
				mechanism, mechanismParams, wrappingKey, wrappedKey,
				map.getTemplateAttributes());
		ReturnValue res = result.getResult();
		if (res.getValue() != 0L) {
			throw new KeyWrapException(new StringBuffer(
					"Error unwrapping key :").append(res).toString());
		} else {
			return retrieveKey(result.getKeyHandle(), algorithm, type);
		}
	}

	/**
	 * Resolves the handle through the token's ObjectStore and wraps the object in the provider key
	 * class that matches type, using the same type mapping as getObjectClass so the cast agrees
	 * with the CLASS that unwrap set.
	 */
	private Key retrieveKey(Handle keyHandle, String algorithm, int type)
			throws KeyWrapException {
		ObjectStore objectStore = tokenContext.getToken().getObjectStore();
		CryptokiObject obj;
		try {
			obj = objectStore.getByHandle(keyHandle);
		} catch (CryptokiException e) {
			throw new KeyWrapException("Error retrieving key", e);
		}
		// Type 2 gives a public key and 3 a private key; any other value, for example 7, gives a
		// secret key. A stored object of a different class makes the cast throw
		// ClassCastException.
		switch (type) {
		case 2: {
			return new PKCS11PublicKey(algorithm, (PublicKeyObject) obj);
		}

		case 3: {
			return new PKCS11PrivateKey(algorithm, (PrivateKeyObject) obj);
		}

		default: {
			return new PKCS11SecretKey(algorithm, (SecretKeyObject) obj);
		}
		}
	}

	// PKCS#11 object classes: 2 public key, 3 private key, 4 secret key
	private Long getObjectClass(int type) throws KeyWrapException {
		// Any type other than 2 or 3 falls back to 4, matching the default branch of retrieveKey.
		switch (type) {
		case 2: {
			return new Long(2L);
		}
		case 3: {
			return new Long(3L);
		}
		default: {
			return new Long(4L);
		}
		}
	}

	/**
	 * Maps the algorithm name to its numeric key type via KeyTypeMap and boxes it for the
	 * template; an unknown name becomes a KeyWrapException with the cause kept.
	 */
	private Long keyTypeCode(String algorithm) throws KeyWrapException {
		try {
			return new Long(KeyTypeMap.fromName(algorithm));
		} catch (KeyTypeMapException e) {
			throw new KeyWrapException("Error locating key algorithm code", e);
		}
	}
}
