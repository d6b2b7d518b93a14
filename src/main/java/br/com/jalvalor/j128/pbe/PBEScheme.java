package br.com.jalvalor.j128.pbe;

import java.security.Key;

import javax.crypto.Cipher;

/**
 * A password-based encryption scheme: derives the key (and IV) of a cipher
 * from a password.
 */
public interface PBEScheme {

	Cipher createCipher(int mode, byte[] password, byte[] salt, int iterationCount, String blockMode, String pad,
			PBESchemeParameters params) throws PBEException;

	byte[] extractPassword(Key key);
}
