package br.com.jalvalor.pkcs.pkcs7.asn1;

/**
 * DigestInfo of PKCS #7, the same as that of PKCS #1.
 */
public class DigestInfo extends br.com.jalvalor.pkcs.pkcs1.asn1.DigestInfo {
}
