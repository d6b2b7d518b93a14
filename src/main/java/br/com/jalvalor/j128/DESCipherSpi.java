package br.com.jalvalor.j128;

import br.com.jalvalor.jca.CryptoFactory;
import br.com.jalvalor.license.License;

import java.security.AlgorithmParameters;

import javax.crypto.spec.IvParameterSpec;

/**
 * Single DES: the rounds of Triple DES with the one 8-byte key in its three
 * places (encrypt, decrypt, encrypt with the same key is DES).
 */
public class DESCipherSpi extends TripleDESCipherSpi {

	public DESCipherSpi() {
		License.checkSDKJava();
		keySize = 8;
	}

	@Override
	protected AlgorithmParameters getAlgParams() {
		if (mode == ECB_MODE)
			return null;
		try {
			AlgorithmParameters iv = CryptoFactory.getFactory().createAlgorithmParameters("DES", "J128");
			iv.init(new IvParameterSpec(engineGetIV()));
			return iv;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}
}
