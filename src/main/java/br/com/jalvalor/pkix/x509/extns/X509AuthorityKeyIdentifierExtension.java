package br.com.jalvalor.pkix.x509.extns;

import br.com.jalvalor.asn1.ASN1OctetString;
import br.com.jalvalor.asn1.Decoder;
import br.com.jalvalor.asn1.DecodingException;
import br.com.jalvalor.pkix.x509.X509Exception;

/**
 * The authority key identifier extension (RFC 5280, 4.2.1.1).
 */
public class X509AuthorityKeyIdentifierExtension {

	public static final String OID = "2.5.29.35";

	private byte[] keyId;

	/**
	 * reads the extension's value, as a certificate gives it.
	 */
	public X509AuthorityKeyIdentifierExtension(byte[] extensionValue) throws X509Exception {
		try {
			ASN1OctetString value = new ASN1OctetString();
			value.decode(extensionValue);
			byte[] aki = value.getByteArray();
			Decoder dec = new Decoder(aki, 0, aki.length);
			dec.setLimit(dec.readHeader(0x30) + dec.getPosition());
			if (dec.hasMore() && dec.peekTag() == 0x80)
				keyId = dec.readBytes(dec.readHeader(0x80));
		} catch (DecodingException e) {
			throw new X509Exception("Invalid authority key identifier: " + e.getMessage(), e);
		}
	}

	/**
	 * returns the keyIdentifier, or null when it is absent.
	 */
	public byte[] getKeyId() {
		return keyId;
	}
}
