/*
 * Exercises the J128MSCAPI provider through the standard KeyStore, Signature and Cipher APIs. Four
 * named stores, Personal, RootCA, IntermediateCA and OtherPeople, are loaded and their aliases,
 * key and certificate entries and chains checked. A private key from Personal must sign so that
 * SunRsaSign verifies, and must decipher what SunJCE enciphered with its certificate. The provider
 * is registered and a static mock of License opened before all tests, and both are undone after
 * them; one test sets a system property for strict password handling and clears it in a finally
 * block so later loads see the default again.
 */
package br.com.jalvalor.j128.mscapi;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

import br.com.jalvalor.license.License;

/**
 * J128MSCAPI on the stand-in for CryptoAPI, whose stores are the PEM files of
 * src/test/resources/mscapi (the build names them).
 */
public class J128MSCAPITest {

	private static final byte[] DATA = "signed and enciphered by a key of a store".getBytes();
	/**
	 * System property that, set to "false", makes load and getKey refuse passwords, as
	 * strictModeRefusesPasswords shows.
	 */
	private static final String COMPATIBILITY_MODE = "br.com.jalvalor.mscapi.keyStoreCompatibilityMode";

	private static MockedStatic<License> license;

	@BeforeAll
	static void provider() {
		license = Mockito.mockStatic(License.class);
		Security.addProvider(new J128MSCAPI());
	}

	@AfterAll
	static void close() {
		// Removed by name so the provider does not stay registered for later test classes.
		Security.removeProvider(J128MSCAPI.NAME);
		license.close();
	}

	/**
	 * A KeyStore must be loaded before use; in the default mode this provider takes a null stream
	 * and password.
	 */
	private static KeyStore load(String type) throws Exception {
		KeyStore store = KeyStore.getInstance(type, J128MSCAPI.NAME);
		store.load(null, null);
		return store;
	}

	@Test
	void theFourStoresWithTheirEntriesAndChains() throws Exception {
		KeyStore personal = load("Personal");
		// Personal must hold exactly one alias, alice.
		assertEquals(List.of("alice"), Collections.list(personal.aliases()));
		assertTrue(personal.isKeyEntry("alice"));
		// The key's type is this package's RSAPrivateKey.
		assertTrue(personal.getKey("alice", null) instanceof RSAPrivateKey);
		Certificate[] chain = personal.getCertificateChain("alice");
		X509Certificate root = (X509Certificate) load("RootCA").getCertificate("root");
		KeyStore intermediates = load("IntermediateCA");
		X509Certificate intermediate = (X509Certificate) intermediates.getCertificate("intermediate");
		// The chain runs leaf, intermediate, root, and is built from certificates held in three
		// different stores.
		assertArrayEquals(new Certificate[] { personal.getCertificate("alice"), intermediate, root }, chain);
		// verify throws when a signature does not check, so these two lines test each link of the
		// chain.
		chain[0].verify(intermediate.getPublicKey());
		chain[1].verify(root.getPublicKey());
		// The intermediate's own chain has two entries, itself and the root.
		assertEquals(2, intermediates.getCertificateChain("intermediate").length);

		KeyStore others = load("OtherPeople");
		assertTrue(others.isCertificateEntry("bob"));
		// A certificate entry holds no key, so getKey answers null.
		assertNull(others.getKey("bob", null));
		assertEquals("bob", others.getCertificateAlias(others.getCertificate("bob")));

		// An unknown alias gives null from all three lookups instead of an exception.
		assertNull(personal.getKey("nobody", null));
		assertNull(personal.getCertificate("nobody"));
		assertNull(personal.getCertificateChain("nobody"));
	}

	@Test
	void signaturesOfAStoreKeyVerifiedBySunRsaSign() throws Exception {
		KeyStore personal = load("Personal");
		PrivateKey key = (PrivateKey) personal.getKey("alice", null);
		Certificate alice = personal.getCertificate("alice");
		for (String alg : new String[] { "SHA1withRSA", "MD5withRSA", "MD2withRSA" }) {
			Signature capi = Signature.getInstance(alg, J128MSCAPI.NAME);
			capi.initSign(key);
			capi.update(DATA);
			byte[] signature = capi.sign();
			Signature sun = Signature.getInstance(alg, "SunRsaSign");
			// SunRsaSign verifies with the certificate's public key, so the store key must match
			// alice's certificate.
			sun.initVerify(alice);
			sun.update(DATA);
			assertTrue(sun.verify(signature), alg);
			capi.initVerify(alice);
			capi.update(DATA);
			assertTrue(capi.verify(signature), alg);
		}
	}

	@Test
	void dataEncipheredBySunJCEDecipheredByAStoreKey() throws Exception {
		KeyStore personal = load("Personal");
		Cipher sun = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
		sun.init(Cipher.ENCRYPT_MODE, personal.getCertificate("alice"));
		byte[] enciphered = sun.doFinal(DATA);
		Cipher capi = Cipher.getInstance("RSA", J128MSCAPI.NAME);
		capi.init(Cipher.DECRYPT_MODE, personal.getKey("alice", null));
		// The ciphertext arrives in two parts, 10 bytes by update and the rest by doFinal, so the
		// engine must keep input until doFinal.
		capi.update(enciphered, 0, 10);
		assertArrayEquals(DATA, capi.doFinal(enciphered, 10, enciphered.length - 10));

		capi.init(Cipher.ENCRYPT_MODE, personal.getKey("alice", null));
		// Enciphering 128 zero bytes with the private key is expected to be refused with
		// IllegalBlockSizeException.
		assertThrows(IllegalBlockSizeException.class, () -> capi.doFinal(new byte[128]));
	}

	@Test
	void strictModeRefusesPasswords() throws Exception {
		// Set before the store is created and loaded, and cleared in the finally block even if an
		// assertion fails.
		System.setProperty(COMPATIBILITY_MODE, "false");
		try {
			KeyStore strict = KeyStore.getInstance("Personal", J128MSCAPI.NAME);
			// In strict mode a password at load fails with IOException, while a null password
			// loads.
			assertThrows(IOException.class, () -> strict.load(null, "secret".toCharArray()));
			strict.load(null, null);
			assertThrows(UnrecoverableKeyException.class, () -> strict.getKey("alice", "secret".toCharArray()));
		} finally {
			System.clearProperty(COMPATIBILITY_MODE);
		}
		// With the property cleared, a password at getKey is accepted and the key returned.
		assertNotNull(load("Personal").getKey("alice", "secret".toCharArray()));
	}
}
