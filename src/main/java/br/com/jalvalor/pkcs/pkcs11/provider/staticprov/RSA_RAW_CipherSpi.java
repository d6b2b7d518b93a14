/*
 * Sets up the raw RSA cipher of the static provider with the RSA_X_509 chain factory and key
 * wrapping by the same RSA_X_509 mechanism, on the static provider's token context; the license is
 * checked once the superclass is built.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.staticprov;

import br.com.jalvalor.license.License;
import br.com.jalvalor.pkcs.pkcs11.MechanismType;
import br.com.jalvalor.pkcs.pkcs11.provider.PKCS11CipherSpi;
import br.com.jalvalor.pkcs.pkcs11.provider.strategies.DefaultKeyWrapStrategyFactory;
import br.com.jalvalor.pkcs.pkcs11.provider.strategies.RSAX509CipherChainFactory;

/**
 * The raw RSA (RSA_X_509) cipher of the static provider's token.
 */
public class RSA_RAW_CipherSpi extends PKCS11CipherSpi {

	public RSA_RAW_CipherSpi() {
		super(new RSAX509CipherChainFactory(), new DefaultKeyWrapStrategyFactory(MechanismType.RSA_X_509),
				PKCS11StaticProvider.getTokenContext());
		License.checkSDKJava();
	}
}
