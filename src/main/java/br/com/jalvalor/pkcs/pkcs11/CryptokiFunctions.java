/*
 * Declares the cryptographic calls a PKCS #11 module offers, each run in a given session.
 * Multi-part operations follow the standard order: an ...Init call fixes the mechanism, its params
 * and the key, then either one single-part call or a run of ...Update calls closed by ...Final.
 * Calls that produce output return a result object that pairs the ReturnValue with the octets or
 * handles made, so callers check getResult() before using the rest.
 */
package br.com.jalvalor.pkcs.pkcs11;

/**
 * The cryptographic functions of a PKCS #11 module, one for each C_ call. They
 * throw nothing: each gives the module's return value.
 */
public interface CryptokiFunctions {

	/**
	 * params holds the mechanism parameter octets; getLocalEncoder() writes CK_ULONG fields into
	 * them in the module's size and byte order.
	 */
	ReturnValue encryptInit(SessionHandle session, MechanismType mechanism, byte[] params, Handle key);

	/**
	 * Only data[offset] through data[offset + len - 1] are used: offset 4 and len 16 take octets 4
	 * through 19.
	 */
	CipherResult encrypt(SessionHandle session, byte[] data, int offset, int len);

	CipherResult encryptUpdate(SessionHandle session, byte[] data, int offset, int len);

	CipherResult encryptFinal(SessionHandle session);

	ReturnValue decryptInit(SessionHandle session, MechanismType mechanism, byte[] params, Handle key);

	CipherResult decrypt(SessionHandle session, byte[] data, int offset, int len);

	CipherResult decryptUpdate(SessionHandle session, byte[] data, int offset, int len);

	CipherResult decryptFinal(SessionHandle session);

	ReturnValue digestInit(SessionHandle session, MechanismType mechanism, byte[] params);

	ReturnValue digestUpdate(SessionHandle session, byte[] data, int offset, int len);

	DigestResult digestFinal(SessionHandle session);

	ReturnValue signInit(SessionHandle session, MechanismType mechanism, byte[] params, Handle key);

	SignResult sign(SessionHandle session, byte[] data, int offset, int len);

	ReturnValue signUpdate(SessionHandle session, byte[] data, int offset, int len);

	SignResult signFinal(SessionHandle session);

	ReturnValue signRecoverInit(SessionHandle session, MechanismType mechanism, byte[] params, Handle key);

	SignResult signRecover(SessionHandle session, byte[] data, int offset, int len);

	ReturnValue verifyInit(SessionHandle session, MechanismType mechanism, byte[] params, Handle key);

	/**
	 * Gives OK only when signature matches the selected data slice; a mismatch comes back as a
	 * non-OK ReturnValue.
	 */
	ReturnValue verify(SessionHandle session, byte[] data, int offset, int len, byte[] signature);

	ReturnValue verifyUpdate(SessionHandle session, byte[] data, int offset, int len);

	ReturnValue verifyFinal(SessionHandle session, byte[] signature);

	ReturnValue verifyRecoverInit(SessionHandle session, MechanismType mechanism, byte[] params, Handle key);

	CipherResult verifyRecover(SessionHandle session, byte[] signature);

	WrapKeyResult wrapKey(SessionHandle session, MechanismType mechanism, byte[] params, Handle wrappingKey, Handle key);

	/**
	 * The handle of the new key comes in a GenerateKeyResult, as with generateKey; template gives
	 * the attributes of the unwrapped key.
	 */
	GenerateKeyResult unwrapKey(SessionHandle session, MechanismType mechanism, byte[] params, Handle unwrappingKey,
			byte[] wrappedKey, TemplateAttribute[] template);

	GenerateKeyResult generateKey(SessionHandle session, MechanismType mechanism, byte[] params, TemplateAttribute[] template);

	GenerateKeyPairResult generateKeyPair(SessionHandle session, MechanismType mechanism, byte[] params,
			TemplateAttribute[] publicTemplate, TemplateAttribute[] privateTemplate);

	/**
	 * reads the values of the attributes into the template given.
	 */
	ReturnValue getAttributeValue(SessionHandle session, Handle object, TemplateAttribute[] template);

	ReturnValue seedRandom(SessionHandle session, byte[] seed);

	/**
	 * fills the array given with random octets.
	 */
	ReturnValue generateRandom(SessionHandle session, byte[] random);

	LocalEncoder getLocalEncoder();
}
