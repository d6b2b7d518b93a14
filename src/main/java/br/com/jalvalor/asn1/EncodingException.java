package br.com.jalvalor.asn1;

/**
 * An ASN.1 object could not be encoded.
 */
public class EncodingException extends Exception {

	public EncodingException(String msg) {
		super(msg);
	}
}
