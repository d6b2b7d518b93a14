package br.com.jalvalor.pkcs.pkcs11.provider;

import java.security.Key;

import br.com.jalvalor.pkcs.pkcs11.Handle;

/**
 * Wraps and unwraps keys with a key on a token.
 */
public interface KeyWrapStrategy {

	byte[] wrap(Handle key) throws KeyWrapException;

	Key unwrap(byte[] wrappedKey, String wrappedKeyAlgorithm, int wrappedKeyType) throws KeyWrapException;
}
