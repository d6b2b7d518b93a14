/*
 * RSA signature engine for SHA1, handing its digest name and object identifier to the superclass
 * and loading the native library.
 */
package br.com.jalvalor.j128.mscapi;

import br.com.jalvalor.pkcs.pkcs1.asn1.PKCS1Constants;

public class SHA1withRSASpi extends RSASignatureSpi {
	
	static DigestAlgInfo digestInfo = new DigestAlgInfo("SHA1","1.3.14.3.2.26",new String[]{"RSA",PKCS1Constants.SHA1WITHRSAENCRYPTION.toString(),PKCS1Constants.RSAENCRYPTION.toString()});

	public SHA1withRSASpi() {
		super("SHA1","1.3.14.3.2.26");
		JMSCAPILib.loadLib();
	}

}
