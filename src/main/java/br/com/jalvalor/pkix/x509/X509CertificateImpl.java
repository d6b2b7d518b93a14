/*
 * Wraps an X.509 certificate, either parsed here from DER through the SUN provider's
 * CertificateFactory or supplied already parsed, and forwards each X509Certificate query to it.
 * Both constructors end in init, which keeps the certificate and builds the subject and issuer
 * principals once. getSubjectDN, getSubject and getIssuerDN return those wrappers, and
 * getExtensions gives a fresh view over the same certificate. Parsing failures are rethrown as
 * X509Exception with the JDK exception as cause.
 */
package br.com.jalvalor.pkix.x509;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Set;

/**
 * An X.509 certificate, read by the JDK's provider SUN.
 */
public class X509CertificateImpl extends X509Certificate {

	/**
	 * The wrapped certificate; every query except the principal getters goes to it.
	 */
	private X509Certificate cert;
	private X509Principal subject;
	private X509Principal issuer;

	/**
	 * reads the DER encoding of a certificate.
	 */
	public X509CertificateImpl(byte[] encoded) throws X509Exception {
		// Null is rejected with its own message before the factory is looked up.
		if (encoded == null)
			throw new X509Exception("No certificate to decode");
		// A missing provider, a missing X.509 factory and a malformed encoding are all
		// GeneralSecurityException subclasses, so one catch covers them.
		try {
			init((X509Certificate) CertificateFactory.getInstance("X.509", "SUN")
					.generateCertificate(new ByteArrayInputStream(encoded)));
		} catch (GeneralSecurityException e) {
			throw new X509Exception("Error decoding certificate: " + e.getMessage(), e);
		}
	}

	/**
	 * Wraps a certificate that is already parsed, as the signed-message reader does with each
	 * certificate from its factory; no encoding is read here.
	 */
	public X509CertificateImpl(X509Certificate cert) throws X509Exception {
		init(cert);
	}

	/**
	 * Shared by both constructors. The field is assigned before the principals are built, and a
	 * null cert fails with NullPointerException at getSubjectX500Principal.
	 */
	private void init(X509Certificate cert) throws X509Exception {
		this.cert = cert;
		subject = new X509Principal(cert.getSubjectX500Principal());
		issuer = new X509Principal(cert.getIssuerX500Principal());
	}

	public X509Principal getSubject() {
		return subject;
	}

	public X509Extensions getExtensions() {
		// Builds a new X509Extensions on each call, so nothing is cached; the view reads extension
		// values from the wrapped certificate on request.
		return new X509Extensions(cert);
	}

	/**
	 * Returns the same X509Principal as getSubject, built once in init.
	 */
	public Principal getSubjectDN() {
		return subject;
	}

	public Principal getIssuerDN() {
		return issuer;
	}

	public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
		cert.checkValidity();
	}

	public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
		cert.checkValidity(date);
	}

	public int getVersion() {
		return cert.getVersion();
	}

	public BigInteger getSerialNumber() {
		return cert.getSerialNumber();
	}

	public Date getNotBefore() {
		return cert.getNotBefore();
	}

	public Date getNotAfter() {
		return cert.getNotAfter();
	}

	public byte[] getTBSCertificate() throws CertificateEncodingException {
		return cert.getTBSCertificate();
	}

	public byte[] getSignature() {
		return cert.getSignature();
	}

	public String getSigAlgName() {
		return cert.getSigAlgName();
	}

	public String getSigAlgOID() {
		return cert.getSigAlgOID();
	}

	public byte[] getSigAlgParams() {
		return cert.getSigAlgParams();
	}

	public boolean[] getIssuerUniqueID() {
		return cert.getIssuerUniqueID();
	}

	public boolean[] getSubjectUniqueID() {
		return cert.getSubjectUniqueID();
	}

	public boolean[] getKeyUsage() {
		return cert.getKeyUsage();
	}

	public int getBasicConstraints() {
		return cert.getBasicConstraints();
	}

	public byte[] getEncoded() throws CertificateEncodingException {
		return cert.getEncoded();
	}

	public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, SignatureException {
		cert.verify(key);
	}

	public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchProviderException, SignatureException {
		cert.verify(key, sigProvider);
	}

	public String toString() {
		return cert.toString();
	}

	public PublicKey getPublicKey() {
		return cert.getPublicKey();
	}

	public boolean hasUnsupportedCriticalExtension() {
		return cert.hasUnsupportedCriticalExtension();
	}

	public Set<String> getCriticalExtensionOIDs() {
		return cert.getCriticalExtensionOIDs();
	}

	public Set<String> getNonCriticalExtensionOIDs() {
		return cert.getNonCriticalExtensionOIDs();
	}

	public byte[] getExtensionValue(String oid) {
		return cert.getExtensionValue(oid);
	}
}
