package br.com.jalvalor.j128.pbe;

import java.security.Key;

import javax.crypto.Mac;

/**
 * A password-based MAC scheme: derives the key of a MAC from a password.
 */
public interface PBMScheme {

	Mac createMac(byte[] password, byte[] salt, int iterationCount, PBMSchemeParameters params) throws PBEException;

	byte[] extractPassword(Key key);
}
