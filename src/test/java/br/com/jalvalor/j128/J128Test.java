/*
 * Checks the J128 provider's own table. For each engine entry in each container, the engine is
 * created under its name and under every alias, exactly as users would reach it, and each result
 * must be non-null. Entries are counted, aliases excluded, and must total 55. A second test
 * compares the provider's built-in RSA public key with the same key decoded by SunRsaSign from a
 * base64 SubjectPublicKeyInfo.
 */
package br.com.jalvalor.j128;

import static org.junit.jupiter.api.Assertions.*;

import java.security.KeyFactory;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

import br.com.jalvalor.j128.provider.EngineContainer;
import br.com.jalvalor.j128.provider.EngineInformation;
import br.com.jalvalor.jca.CryptoFactory;
import br.com.jalvalor.jca.EngineType;
import br.com.jalvalor.license.License;

/**
 * The J128 provider: every name of its table reached as users do.
 */
public class J128Test {

	private static MockedStatic<License> license;
	private static J128 j128;

	@BeforeAll
	static void licence() {
		// Mocked before J128 is built, and closed only after all tests have run.
		license = Mockito.mockStatic(License.class);
		j128 = new J128();
		Security.addProvider(j128);
	}

	@AfterAll
	static void close() {
		license.close();
	}

	/**
	 * Turns a table entry into a real engine request. Any engine type code not listed falls to the
	 * default and is treated as a Signature.
	 */
	private static Object create(EngineType type, String name) throws Exception {
		CryptoFactory f = CryptoFactory.getFactory();
		switch (type.getCode()) {
		case EngineType.ALGORITHM_PARAMS_GEN: return f.createAlgorithmParameterGenerator(name, "J128");
		case EngineType.ALGORITHM_PARAMS: return f.createAlgorithmParameters(name, "J128");
		// Certificate factories are requested through the JCA directly, not through CryptoFactory.
		case EngineType.CERT_FACTORY: return CertificateFactory.getInstance(name, "J128");
		case EngineType.CIPHER: return f.createCipher(name, "J128");
		case EngineType.KEY_AGREEMENT: return f.createKeyAgreement(name, "J128");
		case EngineType.KEY_FACTORY: return f.createKeyFactory(name, "J128");
		case EngineType.KEY_GEN: return f.createKeyGenerator(name, "J128");
		case EngineType.KEY_PAIR_GEN: return f.createKeyPairGenerator(name, "J128");
		case EngineType.KEY_STORE: return f.createKeyStore(name, "J128");
		case EngineType.MAC: return f.createMac(name, "J128");
		case EngineType.MESSAGE_DIGEST: return f.createMessageDigest(name, "J128");
		case EngineType.SECRET_KEY_FACTORY: return f.createSecretKeyFactory(name, "J128");
		case EngineType.SECURE_RANDOM: return f.createSecureRandom(name, "J128");
		default: return f.createSignature(name, "J128");
		}
	}

	@Test
	void everyNameOfTheTableReached() throws Exception {
		int names = 0;
		// Loops over containers and then entries, so a container with no entries adds nothing to
		// the count.
		for (EngineContainer container : j128.getTypeMap().getContainers())
			for (EngineInformation info : container.getEngineInformations()) {
				assertNotNull(create(info.getEngineType(), info.getNameSpec().getName()), info.getNameSpec().getName());
				for (String alias : info.getNameSpec().getAliases())
					assertNotNull(create(info.getEngineType(), alias), alias);
				// Counts one per entry; aliases are checked but not counted.
				names++;
			}
		// Adding or removing a table entry changes this count, and the expected value must follow.
		assertEquals(55, names);
		// added last, J128 does not supply the JVM's default random generator
		assertNotEquals("J128", new java.security.SecureRandom().getProvider().getName());
	}

	@Test
	void publicKeyOfTheProvider() throws Exception {
		RSAPublicKey key = (RSAPublicKey) J128PublicKey.getPublicKey();
		RSAPublicKey jdk = (RSAPublicKey) KeyFactory.getInstance("RSA", "SunRsaSign").generatePublic(new X509EncodedKeySpec(
				Base64.getDecoder().decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCOOAuVxBti1TWkbyy9mumC7eIehuJN2ACYmZAQecnrwWLpopIZBw5D/oPlaIBNzU+2FTb7sS+bzFbQHNr0R6X6N6aLnpN7nnKuHrj653utn/iDut5WuvPqlSZIy+IJDHXon7gZ/MRanQvr1w5Yg7f7MVlTOGJ/2yicDQ1eJH7+FQIDAQAB")));
		// The modulus and exponent are compared separately, so a mismatch shows which part
		// differs.
		assertEquals(jdk.getModulus(), key.getModulus());
		assertEquals(jdk.getPublicExponent(), key.getPublicExponent());
		// The encodings must also match byte for byte, not just the numbers.
		assertArrayEquals(jdk.getEncoded(), key.getEncoded());
	}
}
