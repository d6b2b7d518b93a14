package br.com.jalvalor.pkcs.pkcs7;

import br.com.jalvalor.asn1.ASN1ObjectIdentifier;
import br.com.jalvalor.asn1.Decoder;
import br.com.jalvalor.asn1.DecodingException;

/**
 * A PKCS #7 message: ContentInfo ::= SEQUENCE { contentType OBJECT IDENTIFIER,
 * content [0] EXPLICIT ANY }.
 */
public abstract class PKCS7Message {

	public static final String SIGNED_DATA = "1.2.840.113549.1.7.2";

	/**
	 * returns the message encoded; only signed-data messages are known.
	 */
	public static PKCS7Message getInstance(byte[] encoded) throws DecodingException {
		if (encoded == null)
			throw new DecodingException("No message to decode");
		Decoder dec = new Decoder(encoded, 0, encoded.length);
		dec.setLimit(dec.readHeader(0x30) + dec.getPosition());
		ASN1ObjectIdentifier contentType = new ASN1ObjectIdentifier();
		contentType._decode(dec);
		if (!SIGNED_DATA.equals(contentType.getValue()))
			throw new DecodingException("Unsupported PKCS #7 content type " + contentType.getValue());
		dec.readHeader(0xa0);
		return new PKCS7SignedMessage(encoded);
	}
}
