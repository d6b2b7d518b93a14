/*
 * Holds the certificates and CRLs of a signed-data message. The constructor passes the whole
 * encoding twice to a SUN X.509 CertificateFactory, once for certificates and once for CRLs, wraps
 * each result in this package's classes and keeps them in insertion-ordered sets. Failures from
 * the JDK or from the wrappers surface as DecodingException carrying the message text but not the
 * cause.
 */
package br.com.jalvalor.pkcs.pkcs7;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CRL;
import java.security.cert.X509Certificate;
import java.security.cert.CertificateFactory;
import java.util.Iterator;

import br.com.jalvalor.asn1.DecodingException;
import br.com.jalvalor.pkix.x509.CertificateRevocationSet;
import br.com.jalvalor.pkix.x509.CertificateSet;
import br.com.jalvalor.pkix.x509.X509CRLImpl;
import br.com.jalvalor.pkix.x509.X509CertificateImpl;
import br.com.jalvalor.pkix.x509.X509Exception;

/**
 * A PKCS #7 signed-data message; its certificates and CRLs are read by the
 * JDK's provider SUN.
 */
public class PKCS7SignedMessage extends PKCS7Message {

	private CertificateSet certificates = new CertificateSet();
	private CertificateRevocationSet crls = new CertificateRevocationSet();

	PKCS7SignedMessage(byte[] encoded) throws DecodingException {
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509", "SUN");
			for (Iterator i = cf.generateCertificates(new ByteArrayInputStream(encoded)).iterator(); i.hasNext();)
				certificates.add(new X509CertificateImpl((X509Certificate) i.next()));
			// Each CRL is re-parsed from its DER encoding, while each certificate is wrapped as
			// already parsed.
			for (Iterator i = cf.generateCRLs(new ByteArrayInputStream(encoded)).iterator(); i.hasNext();)
				crls.add(new X509CRLImpl(((java.security.cert.X509CRL) (CRL) i.next()).getEncoded()));
		} catch (GeneralSecurityException e) {
			throw new DecodingException("Error decoding signed data: " + e.getMessage());
		} catch (X509Exception e) {
			throw new DecodingException("Error decoding signed data: " + e.getMessage());
		}
	}

	public CertificateSet getCertificates() {
		return certificates;
	}

	public CertificateRevocationSet getCRLs() {
		return crls;
	}
}
