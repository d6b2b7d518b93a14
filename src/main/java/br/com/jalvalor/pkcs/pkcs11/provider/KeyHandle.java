package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.pkcs.pkcs11.jcryptoki.KeyObject;

/**
 * A key that stands for a key object on a token.
 */
public interface KeyHandle {

	KeyObject getKeyObject();
}
