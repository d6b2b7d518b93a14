/*
 * Round-trips a PKCS12 key store through the J128 provider. A key entry with an EC private key and
 * a two-certificate chain, plus a certificate entry, are written to a byte stream under one
 * password and loaded into a fresh store. License's static methods stay mocked from before the
 * first test until after the last, and J128 is registered once for the class.
 */
package br.com.jalvalor.pkcs.pkcs12;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

import br.com.jalvalor.j128.J128;
import br.com.jalvalor.license.License;

public class PKCS12KeyStoreSpiTest {

	private static MockedStatic<License> license;

	@BeforeAll
	static void licence() {
		license = Mockito.mockStatic(License.class);
		Security.addProvider(new J128());
	}

	@AfterAll
	static void close() {
		license.close();
	}

	/**
	 * Each call returns a new, unloaded instance, so the reloaded store shares no state with the
	 * one written.
	 */
	private static KeyStore store() throws Exception {
		return KeyStore.getInstance("PKCS12", "J128");
	}

	@Test
	void keyAndCertificateEntriesWrittenAndReadBack() throws Exception {
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		Certificate leaf = cf.generateCertificate(getClass().getResourceAsStream("/x509/leaf.der"));
		Certificate ca = cf.generateCertificate(getClass().getResourceAsStream("/x509/ca.pem"));
		PrivateKey key = KeyFactory.getInstance("EC").generatePrivate(
				new PKCS8EncodedKeySpec(getClass().getResourceAsStream("/x509/leaf.key").readAllBytes()));
		char[] password = "secret".toCharArray();

		KeyStore ks = store();
		ks.load(null, null);
		ks.setKeyEntry("leaf", key, password, new Certificate[] { leaf, ca });
		ks.setCertificateEntry("ca", ca);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The same password protects the key entry and the stored file.
		ks.store(out, password);

		KeyStore back = store();
		back.load(new ByteArrayInputStream(out.toByteArray()), password);
		// Two aliases: the key entry and the certificate entry.
		assertEquals(2, back.size());
		assertTrue(back.isKeyEntry("leaf"));
		assertEquals(key, back.getKey("leaf", password));
		assertEquals(2, back.getCertificateChain("leaf").length);
		assertTrue(back.isCertificateEntry("ca"));
		assertEquals(ca, back.getCertificate("ca"));

		// Loading the same bytes with a different password must fail with IOException rather than
		// return entries.
		assertThrows(IOException.class,
				() -> store().load(new ByteArrayInputStream(out.toByteArray()), "wrong".toCharArray()));
	}
}
