package br.com.jalvalor.asn1;

/**
 * The bytes are not the DER encoding that was expected.
 */
public class DecodingException extends Exception {

	public DecodingException(String msg) {
		super(msg);
	}
}
