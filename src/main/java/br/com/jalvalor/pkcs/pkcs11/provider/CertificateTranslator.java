package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.asn1.ASN1Integer;
import br.com.jalvalor.asn1.EncodingException;
import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttribute;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.X509CertificateObject;
import br.com.jalvalor.pkix.x509.X509CertificateImpl;
import br.com.jalvalor.pkix.x509.X509Exception;
import br.com.jalvalor.pkix.x509.X509Principal;
import br.com.jalvalor.pkix.x509.extns.X509SubjectKeyIdentifierExtension;

import java.security.Principal;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Category;

/**
 * Translates <code>X509Certificate</code>s from and to pkcs11 representations.
 */
public class CertificateTranslator {
	private static final Category cat = Category.getInstance(CertificateTranslator.class.getName());
	
	/**
	 * Fills the supplied <code>TemplateAttributeMap</code> with the corresponding attributes
	 * from the given certificate. The fields filled are value, class, certificate type, token,
	 * subject, issuer, id and serial number.
	 * @param cert The certificate (a new <code>X509CertificateImpl</code> will
	 * be made out of the certificate if it is not a <code>X509CertificateImpl</code>).
	 * @param map The map to store the attributes.
	 * @throws CertificateEncodingException If the given certificate 
	 * can't be encoded in DER.
	 */
	public void buildTemplateAttributeMap(X509Certificate cert,
		TemplateAttributeMap map)
		throws CertificateEncodingException {
		X509CertificateImpl x509;
		try {
			if (cert instanceof X509CertificateImpl) {
				x509 = (X509CertificateImpl) cert;
			} else {
				x509 = new X509CertificateImpl(cert);
			}	
		} catch (X509Exception e) {
			throw new CertificateEncodingException("Error converting certificate :" + e);
		}
		byte[] encoded = x509.getEncoded();
		map.addAttribute(AttributeType.VALUE, encoded);
		
		map.addAttribute(AttributeType.CLASS, new Long(1));
		map.addAttribute(AttributeType.CERTIFICATE_TYPE, new Long(0L));
		
		map.addAttribute(AttributeType.TOKEN, Boolean.TRUE);
		try {
			// Add subject
			Principal subject = x509.getSubjectDN();
			if (subject != null) {
				X509Principal p;
				if (subject instanceof X509Principal) {
					p = (X509Principal) subject;
				} else {
					p = new X509Principal(subject);
				}
				map.addAttribute(AttributeType.SUBJECT, p.getEncoded());
			}
		} catch (X509Exception e) {
			cat.warn(e);
		}
		try {
			// Add issuer
			Principal issuer = x509.getIssuerDN();
			if (issuer != null) {
				X509Principal p;
				if (issuer instanceof X509Principal) {
					p = (X509Principal) issuer;
				} else {
					p = new X509Principal(issuer);
				}
				map.addAttribute(AttributeType.ISSUER, p.getEncoded());
			}
		} catch (X509Exception e) {
			cat.warn(e);
		}
		try {
			// Add serial number
			ASN1Integer serialNumber = new ASN1Integer(x509.getSerialNumber());
			map.addAttribute(AttributeType.SERIAL_NUMBER, serialNumber.getBytes());
		} catch (EncodingException e) {
			// Serial number is left out if it cannot be encoded
		}
		// Add id

		// First try to get the subject key identifier extension
		X509SubjectKeyIdentifierExtension skid = (X509SubjectKeyIdentifierExtension)
				x509.getExtensions().getExtension(X509SubjectKeyIdentifierExtension.OID);
		
		if (skid == null) {
			// Create one from the certificate's public key
			try {
				skid = new X509SubjectKeyIdentifierExtension(x509.getPublicKey(), false);
			} catch (X509Exception e) {
				throw new CertificateEncodingException(
					"Error creating Key Identifier from certificate's public key :" + e);
			}
		}
	
		byte[] idvalue = skid.getKeyId();
		map.addAttribute(AttributeType.ID, idvalue);
	}
	
	/**
	 * Returns the required attributes to build a certificate, i.e. the
	 * X509 certificate's DER encoding (AttributeType.VALUE).
	 * @return AttributeType.VALUE
	 */
	public Set getRequiredAttributes() {
		Set requiredAttributes = new HashSet();
		requiredAttributes.add(AttributeType.VALUE);
		return requiredAttributes;
	}
	
	/**
	 * Builds a <code>PKCS11X509Certificate</code> from the value.
	 * @param attrs The attribute map with the certificate's
	 * attributes, particularly the value of the certificate.
	 * @param pco The PKCS#11 X.509 object.
	 * @return a <code>PKCS11X509Certificate</code> if the value is set,
	 * or null if no value is set.
	 * @throws X509Exception if the <code>PKCS11X509Certificate</code>
	 * cannot be instantiated from the encoded certificate.
	 */
	public X509Certificate buildCertificate(
		TemplateAttributeMap attrs,
		X509CertificateObject pco)
		throws X509Exception {
		TemplateAttribute attr = attrs.getAttribute(AttributeType.VALUE);
		if (attr != null && attr.getValue() != null) {
			return new PKCS11X509Certificate((byte[]) attr.getValue(), pco);
		} else {
			return null;
		}
	}
}
