/*
 * Wraps an X.509 CRL parsed by the SUN provider's CertificateFactory and answers each X509CRL
 * query by forwarding to that parsed object. The issuer is the one exception: it comes from an
 * X509Principal built once in the constructor, so getIssuerDN returns this package's principal
 * type. The constructor either finishes or throws X509Exception.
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
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.Set;

/**
 * An X.509 certificate revocation list, read by the JDK's provider SUN.
 */
public class X509CRLImpl extends X509CRL {

	/**
	 * The parsed CRL that every query except getIssuerDN goes to; non-null once construction
	 * finishes.
	 */
	private X509CRL crl;
	private X509Principal issuer;

	/**
	 * reads the DER encoding of a CRL.
	 */
	public X509CRLImpl(byte[] encoded) throws X509Exception {
		// A null array is rejected here with its own message before any factory is looked up.
		if (encoded == null)
			throw new X509Exception("No CRL to decode");
		// A missing SUN provider, a missing X.509 factory and a bad encoding are all
		// GeneralSecurityException subclasses, so one catch rethrows each of them with the cause
		// attached.
		try {
			crl = (X509CRL) CertificateFactory.getInstance("X.509", "SUN").generateCRL(new ByteArrayInputStream(encoded));
		} catch (GeneralSecurityException e) {
			throw new X509Exception("Error decoding CRL: " + e.getMessage(), e);
		}
		// Built once from the parsed CRL's issuer and reused, so repeated getIssuerDN calls return
		// the same object.
		issuer = new X509Principal(crl.getIssuerX500Principal());
	}

	public byte[] getEncoded() throws CRLException {
		return crl.getEncoded();
	}

	public void verify(PublicKey key) throws CRLException, NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, SignatureException {
		crl.verify(key);
	}

	public void verify(PublicKey key, String sigProvider) throws CRLException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchProviderException, SignatureException {
		crl.verify(key, sigProvider);
	}

	public int getVersion() {
		return crl.getVersion();
	}

	/**
	 * Returns the wrapper principal, not the delegate's own getIssuerDN result.
	 */
	public Principal getIssuerDN() {
		return issuer;
	}

	public Date getThisUpdate() {
		return crl.getThisUpdate();
	}

	public Date getNextUpdate() {
		return crl.getNextUpdate();
	}

	public X509CRLEntry getRevokedCertificate(BigInteger serialNumber) {
		return crl.getRevokedCertificate(serialNumber);
	}

	public Set<? extends X509CRLEntry> getRevokedCertificates() {
		return crl.getRevokedCertificates();
	}

	public byte[] getTBSCertList() throws CRLException {
		return crl.getTBSCertList();
	}

	public byte[] getSignature() {
		return crl.getSignature();
	}

	public String getSigAlgName() {
		return crl.getSigAlgName();
	}

	public String getSigAlgOID() {
		return crl.getSigAlgOID();
	}

	public byte[] getSigAlgParams() {
		return crl.getSigAlgParams();
	}

	public String toString() {
		return crl.toString();
	}

	public boolean isRevoked(Certificate cert) {
		return crl.isRevoked(cert);
	}

	public boolean hasUnsupportedCriticalExtension() {
		return crl.hasUnsupportedCriticalExtension();
	}

	public Set<String> getCriticalExtensionOIDs() {
		return crl.getCriticalExtensionOIDs();
	}

	public Set<String> getNonCriticalExtensionOIDs() {
		return crl.getNonCriticalExtensionOIDs();
	}

	public byte[] getExtensionValue(String oid) {
		return crl.getExtensionValue(oid);
	}
}
