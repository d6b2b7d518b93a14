package br.com.jalvalor.j128.mscapi;

import br.com.jalvalor.pkcs.pkcs1.asn1.PKCS1Constants;

/**
 * <p>The service provider class of the <code>Signature</code> class.
 * This class provides the interface of MD5withRSA signature for RSA algorithm.</p>
 *
 */
public class MD5withRSASpi extends RSASignatureSpi {
    /**
     * Constructor of the class.
     */
    public MD5withRSASpi() {
        super("MD5", "1.2.840.113549.2.5");
        JMSCAPILib.loadLib();
    }
	
    static RSASignatureSpi.DigestAlgInfo digestAlgInfo = new RSASignatureSpi.DigestAlgInfo("MD5", "1.2.840.113549.2.5",
        new String[]{PKCS1Constants.MD5WITHRSAENCRYPTION.toString()});
}
