package br.com.jalvalor.pkix.x509.extns;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PublicKey;

import br.com.jalvalor.asn1.ASN1OctetString;
import br.com.jalvalor.asn1.DecodingException;
import br.com.jalvalor.pkix.x509.X509Exception;
import br.com.jalvalor.pkix.x509.exp.asn1.SubjectPublicKeyInfo;

/**
 * The subject key identifier extension (RFC 5280, 4.2.1.2).
 */
public class X509SubjectKeyIdentifierExtension {

	public static final String OID = "2.5.29.14";

	private byte[] keyId;

	/**
	 * makes the identifier of the key: the SHA-1 hash of its subjectPublicKey
	 * bits (method 1 of RFC 5280).
	 */
	public X509SubjectKeyIdentifierExtension(PublicKey key, boolean critical) throws X509Exception {
		try {
			SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
			spki.decode(key.getEncoded());
			keyId = MessageDigest.getInstance("SHA-1", "SUN").digest(spki.getSubjectPublicKey().getContent());
		} catch (DecodingException e) {
			throw new X509Exception("Public key not in the X.509 format: " + e.getMessage(), e);
		} catch (GeneralSecurityException e) {
			throw new X509Exception("SHA-1 not available: " + e.getMessage(), e);
		}
	}

	/**
	 * reads the extension's value, as a certificate gives it.
	 */
	public X509SubjectKeyIdentifierExtension(byte[] extensionValue) throws X509Exception {
		try {
			ASN1OctetString value = new ASN1OctetString();
			value.decode(extensionValue);
			value.decode(value.getByteArray());
			keyId = value.getByteArray();
		} catch (DecodingException e) {
			throw new X509Exception("Invalid subject key identifier: " + e.getMessage(), e);
		}
	}

	public byte[] getKeyId() {
		return keyId;
	}
}
