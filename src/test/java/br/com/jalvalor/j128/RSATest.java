/*
 * Tests J128's RSA cipher, key pair generator, key factory and signatures, mostly by crossing them
 * with SunJCE and SunRsaSign. A 1024-bit pair from SunRsaSign is generated once in @BeforeAll and
 * shared by the tests that need keys from another provider. The other tests generate their own
 * pairs with J128. Setup also stubs License's static methods with Mockito and registers J128, so
 * that CryptoFactory finds it by name.
 */
package br.com.jalvalor.j128;

import static org.junit.jupiter.api.Assertions.*;

import java.security.Security;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

import br.com.jalvalor.jca.CryptoFactory;
import br.com.jalvalor.license.License;

/**
 * J128's RSA keys, key factory, key pair generator, cipher and signatures.
 */
public class RSATest {

	private static final byte[] DATA = "a message to sign or to encipher".getBytes();

	private static MockedStatic<License> license;
	/**
	 * Created once for the class; the tests only read it.
	 */
	private static KeyPair jdkPair;

	@BeforeAll
	static void licence() throws Exception {
		license = Mockito.mockStatic(License.class);
		Security.addProvider(new J128());
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
		kpg.initialize(1024);
		jdkPair = kpg.generateKeyPair();
	}

	@AfterAll
	static void close() {
		license.close();
	}

	@Test
	void pkcs1EncryptionBothWaysWithSunJCE() throws Exception {
		// J128's plain "RSA" must produce what SunJCE's PKCS#1 v1.5 padding decrypts, and its
		// explicit "RSA/ECB/PKCS1Padding" must decrypt what SunJCE encrypts.
		Cipher j128 = CryptoFactory.getFactory().createCipher("RSA", "J128");
		j128.init(Cipher.ENCRYPT_MODE, jdkPair.getPublic());
		byte[] cipher = j128.doFinal(DATA);
		Cipher sun = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
		sun.init(Cipher.DECRYPT_MODE, jdkPair.getPrivate());
		assertArrayEquals(DATA, sun.doFinal(cipher));

		sun.init(Cipher.ENCRYPT_MODE, jdkPair.getPublic());
		j128 = CryptoFactory.getFactory().createCipher("RSA/ECB/PKCS1Padding", "J128");
		j128.init(Cipher.DECRYPT_MODE, jdkPair.getPrivate());
		assertArrayEquals(DATA, j128.doFinal(sun.doFinal(DATA)));
	}

	@Test
	void generatedPairEncodedRebuiltAndUsed() throws Exception {
		KeyPairGenerator kpg = CryptoFactory.getFactory().createKeyPairGenerator("RSA", "J128");
		kpg.initialize(1024);
		KeyPair pair = kpg.generateKeyPair();
		// Generated keys report X.509 and PKCS#8 encodings, which the key factory below must parse
		// back.
		assertEquals("X.509", pair.getPublic().getFormat());
		assertEquals("PKCS#8", pair.getPrivate().getFormat());

		KeyFactory factory = CryptoFactory.getFactory().createKeyFactory("RSA", "J128");
		PublicKey pub = factory.generatePublic(new X509EncodedKeySpec(pair.getPublic().getEncoded()));
		PrivateKey priv = factory.generatePrivate(new PKCS8EncodedKeySpec(pair.getPrivate().getEncoded()));
		// By default, a generated private key comes back from its PKCS#8 encoding as a CRT key.
		assertInstanceOf(RSAPrivateCrtKey.class, priv);
		// The public key rebuilt by J128 must encode to the same bytes that SunRsaSign produces
		// when reading that encoding.
		assertArrayEquals(pair.getPublic().getEncoded(), KeyFactory.getInstance("RSA", "SunRsaSign")
				.generatePublic(new X509EncodedKeySpec(pub.getEncoded())).getEncoded());

		Signature signer = CryptoFactory.getFactory().createSignature("SHA1withRSA", "J128");
		signer.initSign(priv);
		signer.update(DATA);
		Signature verifier = Signature.getInstance("SHA1withRSA", "SunRsaSign");
		verifier.initVerify(pub);
		verifier.update(DATA);
		// A J128 signature made with the rebuilt private key must verify under SunRsaSign with the
		// rebuilt public key.
		assertTrue(verifier.verify(signer.sign()));

		// a private key of another provider
		RSAPrivateCrtKeySpec spec = factory.getKeySpec(jdkPair.getPrivate(), RSAPrivateCrtKeySpec.class);
		// getKeySpec must read the JDK key's CRT fields, and the coefficient must match the JDK
		// key's own.
		assertEquals(((RSAPrivateCrtKey) jdkPair.getPrivate()).getCrtCoefficient(), spec.getCrtCoefficient());
	}

	@Test
	void oddKeySizeAndBadExponentType() throws Exception {
		// The 513-bit spec refuses 9 as the public exponent type and 5 for keyTestings, in both
		// cases with InvalidParameterSpecException.
		RSAAlgorithmParameterSpec spec = new RSAAlgorithmParameterSpec(513);
		assertThrows(InvalidParameterSpecException.class, () -> spec.setPublicExponentType(9));
		assertThrows(InvalidParameterSpecException.class, () -> spec.keyTestings(5));
		KeyPairGenerator kpg = CryptoFactory.getFactory().createKeyPairGenerator("RSA", "J128");
		kpg.initialize(513);
		// Generation runs on a separate thread and fails the test after 30 seconds; even at this
		// odd size, the modulus must be exactly 513 bits long.
		KeyPair pair = assertTimeoutPreemptively(java.time.Duration.ofSeconds(30), kpg::generateKeyPair);
		assertEquals(513, ((RSAPublicKey) pair.getPublic()).getModulus().bitLength());
	}

	@Test
	void plainPrivateKeyRebuiltAsPlain() throws Exception {
		KeyPairGenerator kpg = CryptoFactory.getFactory().createKeyPairGenerator("RSA", "J128");
		RSAAlgorithmParameterSpec spec = new RSAAlgorithmParameterSpec(1024);
		// Asking for the plain private key type makes the factory rebuild a non-CRT key from
		// PKCS#8, and that key must still decrypt.
		spec.setPrivateKeyType(RSAAlgorithmParameterSpec.RSA_PRIVATE_KEY);
		kpg.initialize(spec);
		KeyPair pair = kpg.generateKeyPair();
		PrivateKey priv = CryptoFactory.getFactory().createKeyFactory("RSA", "J128")
				.generatePrivate(new PKCS8EncodedKeySpec(pair.getPrivate().getEncoded()));
		assertFalse(priv instanceof RSAPrivateCrtKey);

		Cipher c = CryptoFactory.getFactory().createCipher("RSA", "J128");
		c.init(Cipher.ENCRYPT_MODE, pair.getPublic());
		byte[] cipher = c.doFinal(DATA);
		c.init(Cipher.DECRYPT_MODE, priv);
		assertArrayEquals(DATA, c.doFinal(cipher));
	}

	@Test
	void signaturesVerifiedBySunRsaSign() throws Exception {
		// For each digest, J128 signs with the JDK private key and SunRsaSign verifies the result;
		// then J128 verifies its own signature.
		for (String alg : new String[] { "MD2withRSA", "MD5withRSA", "SHA1withRSA" }) {
			Signature j128 = CryptoFactory.getFactory().createSignature(alg, "J128");
			j128.initSign(jdkPair.getPrivate());
			j128.update(DATA);
			byte[] sig = j128.sign();
			Signature sun = Signature.getInstance(alg, "SunRsaSign");
			sun.initVerify(jdkPair.getPublic());
			sun.update(DATA);
			assertTrue(sun.verify(sig), alg);

			j128.initVerify(jdkPair.getPublic());
			j128.update(DATA);
			assertTrue(j128.verify(sig), alg);
			// Flipping the low bit of byte 10 must make verification fail; after verify, the
			// Signature is back in its post-initVerify state, so update can start again without
			// another init.
			sig[10] ^= 1;
			j128.update(DATA);
			assertFalse(j128.verify(sig), alg + " tampered");
		}
	}
}
