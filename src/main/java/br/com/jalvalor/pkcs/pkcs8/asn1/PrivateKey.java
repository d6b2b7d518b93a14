package br.com.jalvalor.pkcs.pkcs8.asn1;

import br.com.jalvalor.asn1.ASN1Object;
import br.com.jalvalor.asn1.ASN1OctetString;
import br.com.jalvalor.asn1.EncodingException;

/**
 * PrivateKey ::= OCTET STRING, holding the encoding of the private key.
 */
public class PrivateKey extends ASN1OctetString {

	public PrivateKey() {
	}

	public PrivateKey(ASN1Object key) throws EncodingException {
		super(key);
	}
}
