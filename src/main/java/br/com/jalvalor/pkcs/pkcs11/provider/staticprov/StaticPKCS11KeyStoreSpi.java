package br.com.jalvalor.pkcs.pkcs11.provider.staticprov;

import br.com.jalvalor.license.License;
import br.com.jalvalor.pkcs.pkcs11.provider.PKCS11KeyStoreSpi;

/**
 * The key store of the static provider's token.
 */
public class StaticPKCS11KeyStoreSpi extends PKCS11KeyStoreSpi {

	public StaticPKCS11KeyStoreSpi() {
		super(PKCS11StaticProvider.getTokenContext());
		License.checkSDKJava();
	}
}
