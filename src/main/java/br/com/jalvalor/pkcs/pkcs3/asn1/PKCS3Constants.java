package br.com.jalvalor.pkcs.pkcs3.asn1;

/**
 * Object identifiers of PKCS #3.
 */
public class PKCS3Constants {

	public static final String DHKEYAGREEMENT = "1.2.840.113549.1.3.1";
}
