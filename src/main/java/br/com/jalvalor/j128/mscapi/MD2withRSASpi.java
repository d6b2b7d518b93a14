package br.com.jalvalor.j128.mscapi;

import br.com.jalvalor.pkcs.pkcs1.asn1.PKCS1Constants;

/**
 * <p>The service provider class of the <code>Signature</code> class.
 * This class provides the interface of MD2withRSA signature for RSA algorithm.</p>
 *
 */
public class MD2withRSASpi extends RSASignatureSpi {
    /**
     * Constructor of the class.
     */
    public MD2withRSASpi() {
        super("MD2", "1.2.840.113549.2.2");
        JMSCAPILib.loadLib();
    }
	
    static RSASignatureSpi.DigestAlgInfo digestAlgInfo = new RSASignatureSpi.DigestAlgInfo("MD2", "1.2.840.113549.2.2",
        new String[]{PKCS1Constants.MD2WITHRSAENCRYPTION.toString()});
}
