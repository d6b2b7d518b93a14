/*
 * Checks that J128's X.509 CertificateFactory reads openssl-made files from /x509 on the
 * classpath. The files are a leaf and its CA in DER and PEM, a CRL that revokes the leaf, and a
 * PKCS #7 bundle of both. License's static methods are mocked for the whole class, so the
 * provider's license checks do nothing. The factory is requested by provider name, so no other
 * X.509 factory can answer.
 */
package br.com.jalvalor.j128;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.math.BigInteger;
import java.security.Security;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

import br.com.jalvalor.asn1.DecodingException;
import br.com.jalvalor.license.License;
import br.com.jalvalor.pkix.x509.X509CertificateImpl;
import br.com.jalvalor.pkix.x509.X509Principal;
import br.com.jalvalor.pkix.x509.extns.X509AuthorityKeyIdentifierExtension;
import br.com.jalvalor.pkix.x509.extns.X509SubjectKeyIdentifierExtension;

/**
 * J128's X.509 certificate factory on certificates, a CRL and a PKCS #7 bundle
 * made by openssl.
 */
public class CertificateFactoryImplTest {

	private static MockedStatic<License> license;
	private static CertificateFactory factory;

	@BeforeAll
	static void licence() throws Exception {
		// A static mock stays active on this thread until it is closed, so it is closed after all
		// tests.
		license = Mockito.mockStatic(License.class);
		// Appended after the installed providers; the provider name given below selects it anyway.
		Security.addProvider(new J128());
		factory = CertificateFactory.getInstance("X.509", "J128");
	}

	@AfterAll
	static void close() {
		license.close();
	}

	static InputStream resource(String name) {
		// getResourceAsStream gives null for a missing file.
		return CertificateFactoryImplTest.class.getResourceAsStream("/x509/" + name);
	}

	@Test
	void certificateInDerAndPem() throws Exception {
		X509CertificateImpl leaf = (X509CertificateImpl) factory.generateCertificate(resource("leaf.der"));
		assertEquals("CN=Test Leaf,O=J128 Test", leaf.getSubjectDN().getName());
		assertEquals("CN=Test CA,O=J128 Test", leaf.getIssuerDN().getName());
		assertEquals(BigInteger.valueOf(0x1234), leaf.getSerialNumber());
		assertEquals("Test Leaf", leaf.getSubject().getFirst(X509Principal.COMMON_NAME));

		X509CertificateImpl ca = (X509CertificateImpl) factory.generateCertificate(resource("ca.pem"));
		assertEquals("CN=Test CA,O=J128 Test", ca.getSubjectDN().getName());
		assertEquals(ca.getSubjectDN(), leaf.getIssuerDN());
		assertEquals(BigInteger.ONE, ca.getSerialNumber());
		// Throws if the leaf's signature does not verify against the CA's public key.
		leaf.verify(ca.getPublicKey());

		// the leaf names its issuer's key, whose identifier is the hash of the key
		byte[] caKeyId = ((X509SubjectKeyIdentifierExtension) ca.getExtensions()
				.getExtension(X509SubjectKeyIdentifierExtension.OID)).getKeyId();
		// The identifier recomputed from the key must match the one stored in the CA.
		assertArrayEquals(caKeyId, new X509SubjectKeyIdentifierExtension(ca.getPublicKey(), false).getKeyId());
		assertArrayEquals(caKeyId, ((X509AuthorityKeyIdentifierExtension) leaf.getExtensions()
				.getExtension(X509AuthorityKeyIdentifierExtension.OID)).getKeyId());
	}

	@Test
	void pemStreamReadOneCertificateAtATime() throws Exception {
		// Two PEM certificates back to back: each call must consume exactly one, and the final
		// read returning -1 shows nothing was left over.
		InputStream in = new SequenceInputStream(resource("ca.pem"), resource("ca.pem"));
		for (int i = 0; i < 2; i++)
			assertEquals("CN=Test CA,O=J128 Test", ((X509Certificate) factory.generateCertificate(in)).getSubjectDN().getName());
		assertEquals(-1, in.read());
	}

	@Test
	void crl() throws Exception {
		X509CRL crl = (X509CRL) factory.generateCRL(resource("ca.crl"));
		assertEquals("CN=Test CA,O=J128 Test", crl.getIssuerDN().getName());
		Certificate leaf = factory.generateCertificate(resource("leaf.der"));
		// The leaf's serial number must be on the CRL.
		assertTrue(crl.isRevoked(leaf));
		// The same file read as a collection must give exactly one CRL.
		assertEquals(1, factory.generateCRLs(resource("ca.crl")).size());
	}

	@Test
	void pkcs7BundleGivesItsTwoCertificates() throws Exception {
		Collection<? extends Certificate> certs = factory.generateCertificates(resource("chain.p7b"));
		assertEquals(2, certs.size());
		Iterator<? extends Certificate> i = certs.iterator();
		// The order follows the bundle: the CA first, then the leaf.
		assertEquals("CN=Test CA,O=J128 Test", ((X509Certificate) i.next()).getSubjectDN().getName());
		assertEquals("CN=Test Leaf,O=J128 Test", ((X509Certificate) i.next()).getSubjectDN().getName());
		// A bundle holding only certificates gives an empty CRL collection, not an error.
		assertTrue(factory.generateCRLs(resource("chain.p7b")).isEmpty());
	}

	@Test
	void garbageRefused() {
		byte[] garbage = "this is no certificate at all".getBytes();
		// Text that is neither PEM nor DER must fail both the single read and the collection read.
		assertThrows(CertificateException.class, () -> factory.generateCertificate(new ByteArrayInputStream(garbage)));
		assertThrows(CertificateException.class, () -> factory.generateCertificates(new ByteArrayInputStream(garbage)));
		// a DER header that can't be read names its cause
		byte[] badHeader = { 0x30, (byte) 0x80, 0, 0, 0 };
		CRLException e = assertThrows(CRLException.class, () -> factory.generateCRL(new ByteArrayInputStream(badHeader)));
		// The decoder's exception must be kept as the cause rather than replaced.
		assertInstanceOf(DecodingException.class, e.getCause());
	}
}
