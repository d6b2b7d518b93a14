/*
 * Sets up the RSA cipher of the static provider with the RSA_PKCS chain factory and key wrapping
 * by the same RSA_PKCS mechanism, on the static provider's token context; the license is checked
 * once the superclass is built.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.staticprov;

import br.com.jalvalor.license.License;
import br.com.jalvalor.pkcs.pkcs11.MechanismType;
import br.com.jalvalor.pkcs.pkcs11.provider.PKCS11CipherSpi;
import br.com.jalvalor.pkcs.pkcs11.provider.strategies.DefaultKeyWrapStrategyFactory;
import br.com.jalvalor.pkcs.pkcs11.provider.strategies.RSAPKCSCipherChainFactory;

/**
 * The PKCS #1 RSA (RSA_PKCS) cipher of the static provider's token.
 */
public class RSA_PKCS_CipherSpi extends PKCS11CipherSpi {

	public RSA_PKCS_CipherSpi() {
		super(new RSAPKCSCipherChainFactory(), new DefaultKeyWrapStrategyFactory(MechanismType.RSA_PKCS),
				PKCS11StaticProvider.getTokenContext());
		License.checkSDKJava();
	}
}
