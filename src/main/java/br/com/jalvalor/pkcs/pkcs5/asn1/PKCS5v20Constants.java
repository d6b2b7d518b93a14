/*
 * Dotted-decimal object identifier strings named for the PKCS #5 v2.0 algorithms they identify.
 */
package br.com.jalvalor.pkcs.pkcs5.asn1;

/**
 * Object identifiers of PKCS #5 v2.0.
 */
public class PKCS5v20Constants {

	public static final String RC2CBC = "1.2.840.113549.3.2";
	public static final String DESCBC = "1.3.14.3.2.7";
	public static final String DES_EDE3_CBC = "1.2.840.113549.3.7";
	public static final String ID_HMACWITHSHA1 = "1.2.840.113549.2.7";
	public static final String ID_PBKDF2 = "1.2.840.113549.1.5.12";
}
