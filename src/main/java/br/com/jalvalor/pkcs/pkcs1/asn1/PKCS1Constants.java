/*
 * Holds dotted object identifiers of PKCS #1 as strings: rsaEncryption and three digest-with-RSA
 * signature algorithms.
 */
package br.com.jalvalor.pkcs.pkcs1.asn1;

/**
 * Object identifiers of PKCS #1.
 */
public class PKCS1Constants {

	public static final String RSAENCRYPTION = "1.2.840.113549.1.1.1";
	public static final String MD2WITHRSAENCRYPTION = "1.2.840.113549.1.1.2";
	public static final String MD5WITHRSAENCRYPTION = "1.2.840.113549.1.1.4";
	public static final String SHA1WITHRSAENCRYPTION = "1.2.840.113549.1.1.5";
}
