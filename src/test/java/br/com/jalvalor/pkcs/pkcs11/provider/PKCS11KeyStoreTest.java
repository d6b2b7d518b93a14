/*
 * Tests the PKCS11 key store on a SoftHSM2 token, where each alias is a query of comma-separated
 * name:value terms such as label:"signer",type:private. The @BeforeAll method logs in to the token
 * and registers a PKCS11Provider for its slot along with J128. It then loads the store and reads a
 * leaf certificate, its CA and the leaf's private key from resources. Tests write entries through
 * the store and find them again with queries. A found key is proved to work by signing on the
 * token and verifying with SunRsaSign against the leaf certificate. The store and token are shared
 * by all tests, so an entry one test leaves behind is visible to the others.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import static org.junit.jupiter.api.Assertions.*;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

import br.com.jalvalor.j128.J128;
import br.com.jalvalor.jca.CryptoFactory;
import br.com.jalvalor.license.License;
import br.com.jalvalor.pkcs.pkcs11.SoftHSM;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.Slot;

/**
 * The PKCS11 key store on its own SoftHSM2 token, with queries as aliases.
 */
public class PKCS11KeyStoreTest {

	private static final byte[] DATA = "data signed by a key of the store".getBytes();

	private static MockedStatic<License> license;
	private static PKCS11Provider provider;
	private static KeyStore store;
	private static PrivateKey leafKey;
	private static X509Certificate leaf, ca;

	@BeforeAll
	static void store() throws Exception {
		license = Mockito.mockStatic(License.class);
		Slot slot = SoftHSM.slot(SoftHSM.STORE_LABEL);
		// Logging in to the token gives access to private objects.
		slot.getToken().login(SoftHSM.PIN.toCharArray());
		provider = new PKCS11Provider(slot);
		Security.addProvider(provider);
		Security.addProvider(new J128());
		store = CryptoFactory.getFactory().createKeyStore("PKCS11", provider);
		store.load(null, null);
		CertificateFactory cf = CertificateFactory.getInstance("X.509", "SUN");
		leaf = (X509Certificate) cf.generateCertificate(PKCS11KeyStoreTest.class.getResourceAsStream("/pkcs11/leaf.der"));
		ca = (X509Certificate) cf.generateCertificate(PKCS11KeyStoreTest.class.getResourceAsStream("/pkcs11/ca.der"));
		leafKey = KeyFactory.getInstance("RSA", "SunRsaSign").generatePrivate(new PKCS8EncodedKeySpec(
				PKCS11KeyStoreTest.class.getResourceAsStream("/pkcs11/leaf.key").readAllBytes()));
	}

	@AfterAll
	static void close() {
		// Only the PKCS11 provider is removed; J128 stays registered.
		Security.removeProvider(provider.getName());
		license.close();
	}

	/**
	 * Signs on the token and verifies with the leaf certificate, so the key passed in must be the
	 * leaf's private key as stored on the token.
	 */
	private static void assertSigns(Key key) throws Exception {
		Signature token = CryptoFactory.getFactory().createSignature("SHA256withRSA", provider);
		token.initSign((PrivateKey) key);
		token.update(DATA);
		Signature sun = Signature.getInstance("SHA256withRSA", "SunRsaSign");
		sun.initVerify(leaf);
		sun.update(DATA);
		assertTrue(sun.verify(token.sign()));
	}

	@Test
	void keyWithItsChainFoundAgainByQueries() throws Exception {
		// The alias is itself a query; the password is null and the chain runs leaf, then CA.
		store.setKeyEntry("label:\"signer\"", leafKey, null, new Certificate[] { leaf, ca });

		assertSigns(store.getKey("label:\"signer\",type:private", null));
		byte[] ski = leaf.getExtensionValue("2.5.29.14");
		String id = HexFormat.of().formatHex(Arrays.copyOfRange(ski, ski.length - 20, ski.length));
		assertSigns(store.getKey("id:[" + id + "],type:private", null));
		// type:private alone can match only while the token holds a single private key.
		assertSigns(store.getKey("type:private", null));

		Certificate[] chain = store.getCertificateChain("label:\"signer\"");
		assertEquals(2, chain.length);
		assertArrayEquals(leaf.getEncoded(), chain[0].getEncoded());
		assertArrayEquals(ca.getEncoded(), chain[1].getEncoded());

		// the aliases are queries that find their entries again, the issuer "CN=Test\, CA" included
		Set certificates = new HashSet();
		// Key entries must sign and all other entries must be certificates; the loop expects
		// exactly one key, and exactly the leaf and the CA as certificates.
		int keys = 0;
		for (String alias : Collections.list(store.aliases())) {
			assertTrue(store.containsAlias(alias), alias);
			if (store.isKeyEntry(alias)) {
				assertSigns(store.getKey(alias, null));
				keys++;
			} else
				certificates.add(HexFormat.of().formatHex(store.getCertificate(alias).getEncoded()));
		}
		assertEquals(1, keys);
		assertEquals(Set.of(HexFormat.of().formatHex(leaf.getEncoded()), HexFormat.of().formatHex(ca.getEncoded())),
				certificates);
	}

	@Test
	void datesSerialsAndOptionsMatchByTheirRules() throws Exception {
		// a public object: SoftHSM2 can't read the dates of private ones back
		store.setKeyEntry("label:\"dated\",start:is#20050101,end:is#20301231,aprivate:false", leaf.getPublicKey(), null,
				null);
		// The certificate is stored under the same label, so the serial queries below can find it.
		store.setCertificateEntry("label:\"dated\"", leaf);
		try {
			// The passing and failing queries show that from# matches a date on or after the given
			// one and until# a date on or before: the start 20050101 fails from#20050102, and the
			// end 20301231 fails until#20301230.
			for (String query : new String[] { "start:from#20050101,end:until#20301231", "start:is#20050101,verify:true",
					"end:from#20301231,type:public" })
				assertTrue(store.isKeyEntry("label:\"dated\"," + query), query);
			for (String query : new String[] { "start:from#20050102", "end:until#20301230", "verify:false" })
				assertFalse(store.isKeyEntry("label:\"dated\"," + query), query);
			// The serial is accepted in hex or decimal: 0x2a and 42 both match, while 43 does not.
			assertNotNull(store.getCertificate("label:\"dated\",serial:0x2a"));
			assertNotNull(store.getCertificate("label:\"dated\",serial:42"));
			assertNull(store.getCertificate("label:\"dated\",serial:43"));
		} finally {
			// Runs even when an assertion fails, so later tests don't see the dated entries.
			store.deleteEntry("label:\"dated\"");
		}
	}

	@Test
	void twoMatchesAnIndexADeletionAndMalformedQueries() throws Exception {
		store.setKeyEntry("label:\"twin\"", leafKey, null, new Certificate[] { leaf });
		// Storing the same label twice creates a second object rather than replacing the first.
		store.setKeyEntry("label:\"twin\"", leafKey, null, new Certificate[] { leaf });
		// A query with two matches throws MultipleItemsException, whose message names the index:
		// term; index:1 then selects a single match.
		MultipleItemsException multiple = assertThrows(MultipleItemsException.class,
				() -> store.getKey("label:\"twin\"", null));
		assertTrue(multiple.getMessage().contains("index:"));
		assertSigns(store.getKey("label:\"twin\",index:1", null));

		store.deleteEntry("label:\"twin\"");
		// deleteEntry removed both twins, as no match remains afterwards.
		assertFalse(store.containsAlias("label:\"twin\""));

		// Each malformed query fails to parse: getKey reports this as UnrecoverableKeyException
		// with a "Parse error" message, and setCertificateEntry as KeyStoreException.
		for (String malformed : new String[] { "label:\"twin\" @", "label:", "type:key" }) {
			UnrecoverableKeyException e = assertThrows(UnrecoverableKeyException.class,
					() -> store.getKey(malformed, null), malformed);
			assertTrue(e.getMessage().startsWith("Parse error"), malformed);
			assertThrows(KeyStoreException.class, () -> store.setCertificateEntry(malformed, ca), malformed);
		}
	}
}
