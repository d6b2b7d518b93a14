/*
 * Binds the RSA key factory strategy to the token context of the static provider; the license
 * check runs after the superclass is built, since the super call must come first.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.staticprov;

import br.com.jalvalor.license.License;
import br.com.jalvalor.pkcs.pkcs11.provider.PKCS11KeyFactorySpi;
import br.com.jalvalor.pkcs.pkcs11.provider.strategies.RSAKeyFactoryStrategy;

/**
 * The RSA key factory of the static provider's token.
 */
public class RSAKeyFactorySpi extends PKCS11KeyFactorySpi {

	public RSAKeyFactorySpi() {
		super(new RSAKeyFactoryStrategy(), PKCS11StaticProvider.getTokenContext());
		License.checkSDKJava();
	}
}
