package br.com.jalvalor.pkix.x509;

import java.security.cert.X509Extension;

import br.com.jalvalor.pkix.x509.extns.X509AuthorityKeyIdentifierExtension;
import br.com.jalvalor.pkix.x509.extns.X509SubjectKeyIdentifierExtension;

/**
 * The extensions of a certificate, decoded on request.
 */
public class X509Extensions {

	private X509Extension source;

	X509Extensions(X509Extension source) {
		this.source = source;
	}

	/**
	 * returns the decoded extension with that object identifier, or null when
	 * it is absent, unknown here or malformed.
	 */
	public Object getExtension(String oid) {
		byte[] value = source.getExtensionValue(oid);
		if (value == null)
			return null;
		try {
			if (oid.equals(X509SubjectKeyIdentifierExtension.OID))
				return new X509SubjectKeyIdentifierExtension(value);
			if (oid.equals(X509AuthorityKeyIdentifierExtension.OID))
				return new X509AuthorityKeyIdentifierExtension(value);
		} catch (X509Exception e) {
		}
		return null;
	}
}
