/*
 * Runs the PKCS11 provider's ciphers, key generators, key factories, signatures, MACs, digests and
 * random source on a SoftHSM2 token, and compares each output with a JDK provider. Outputs are
 * compared either byte for byte or by having the other side decrypt or verify. Setup runs once: it
 * stubs License statically, readies the token, registers the provider and J128, and builds one
 * 1024-bit SunRsaSign key pair that several tests share. Some tests go below the JCA layer and
 * drive the key pair generator SPI, engine descriptions and sign strategies directly with a token
 * context.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

import br.com.jalvalor.j128.J128;
import br.com.jalvalor.j128.provider.EngineInformation;
import br.com.jalvalor.jca.CryptoFactory;
import br.com.jalvalor.license.License;
import br.com.jalvalor.pkcs.pkcs11.MechanismType;
import br.com.jalvalor.pkcs.pkcs11.SoftHSM;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.MechanismSet;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.Session;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.ByteBufferRef;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.ResultBuffer;
import br.com.jalvalor.pkcs.pkcs11.provider.strategies.RSAKeyPairGeneratorStrategy;

/**
 * The engines of the PKCS11 provider on the SoftHSM2 token, reached through
 * the CryptoFactory as users do, against the JDK's providers.
 */
public class PKCS11ProviderTest {

	/**
	 * Forty-five bytes is not a multiple of the 8- or 16-byte block, so PKCS5 padding always adds
	 * a partial block: both AES and DESede give 48 bytes of ciphertext.
	 */
	private static final byte[] DATA = "forty-five octets of data for the token tests".getBytes();

	/**
	 * Mockito's static mock stays active only until close() in teardown; until then every static
	 * method of License returns Mockito's defaults on this thread.
	 */
	private static MockedStatic<License> license;
	private static PKCS11Provider provider;
	private static CryptoFactory factory;
	/**
	 * The 1024-bit modulus gives 128-byte RSA blocks, which the multi-block check in the RSA test
	 * relies on.
	 */
	private static KeyPair jdkPair;

	@BeforeAll
	static void provider() throws Exception {
		license = Mockito.mockStatic(License.class);
		SoftHSM.token();
		provider = new PKCS11Provider(SoftHSM.slot(SoftHSM.LABEL));
		Security.addProvider(provider);
		Security.addProvider(new J128());
		factory = CryptoFactory.getFactory();
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
		kpg.initialize(1024);
		jdkPair = kpg.generateKeyPair();
	}

	@AfterAll
	static void close() {
		Security.removeProvider(provider.getName());
		license.close();
	}

	/**
	 * Splits the input into update on the first 7 bytes and doFinal on the rest, so the data must
	 * be at least 7 bytes long. A block cipher can hold those 7 bytes back, in which case update
	 * returns null and only doFinal yields output.
	 */
	private static byte[] run(Cipher cipher, int mode, Key key, byte[] iv, byte[] data) throws Exception {
		if (iv == null)
			cipher.init(mode, key);
		else
			cipher.init(mode, key, new IvParameterSpec(iv));
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		byte[] head = cipher.update(data, 0, 7);
		if (head != null)
			all.write(head);
		all.write(cipher.doFinal(data, 7, data.length - 7));
		return all.toByteArray();
	}

	@Test
	void symmetricCiphersOnImportedKeysAsSunJCE() throws Exception {
		String[][] cases = { { "AES", "AES/CBC/PKCS5Padding" }, { "AES", "AES/ECB/PKCS5Padding" },
				{ "DESede", "DESede/CBC/PKCS5Padding" }, { "DESede", "DESede/ECB/PKCS5Padding" } };
		for (String[] c : cases) {
			// AES gets a 128-bit key and DESede its 24-byte three-key form.
			byte[] value = new byte[c[0].equals("AES") ? 16 : 24];
			new SecureRandom().nextBytes(value);
			SecretKeySpec soft = new SecretKeySpec(value, c[0]);
			// The random software key is imported onto the token, so SunJCE and the token run with
			// the same key value.
			SecretKey onToken = factory.createSecretKeyFactory(c[0], provider).generateSecret(soft);
			assertTrue(onToken instanceof PKCS11SecretKey, c[1]);
			// CBC takes the first 16 bytes of the phrase for AES and the first 8 for DESede,
			// matching each block size; ECB gets null, so run initialises without parameters.
			byte[] iv = c[1].contains("CBC") ? Arrays.copyOf("an iv of sixteen".getBytes(), value.length == 16 ? 16 : 8) : null;

			byte[] expected = run(Cipher.getInstance(c[1], "SunJCE"), Cipher.ENCRYPT_MODE, soft, iv, DATA);
			assertArrayEquals(expected, run(factory.createCipher(c[1], provider), Cipher.ENCRYPT_MODE, onToken, iv, DATA), c[1]);
			assertArrayEquals(DATA, run(factory.createCipher(c[1], provider), Cipher.DECRYPT_MODE, onToken, iv, expected), c[1]);

			// all of the output into the caller's array, as CipherInputStream and CipherOutputStream use it
			Cipher token = factory.createCipher(c[1], provider);
			IvParameterSpec ivSpec = iv == null ? null : new IvParameterSpec(iv);
			token.init(Cipher.ENCRYPT_MODE, onToken, ivSpec);
			byte[] out = new byte[expected.length];
			// Seven bytes are less than one block, so nothing is written and the count is 0.
			assertEquals(0, token.update(DATA, 0, 7, out, 0), c[1]);
			assertArrayEquals(expected, token.doFinal(DATA, 7, DATA.length - 7), c[1]);
			// The array must still be all zeros after doFinal returned the full 48 bytes, which
			// shows buffered output went only into doFinal's own result.
			assertArrayEquals(new byte[expected.length], out, c[1] + ": a later call wrote into an earlier call's array");
			// Re-initialising restarts the operation with the same IV.
			token.init(Cipher.ENCRYPT_MODE, onToken, ivSpec);
			assertEquals(expected.length, token.doFinal(DATA, 0, DATA.length, out, 0), c[1]);
			assertArrayEquals(expected, out, c[1]);
			// A 40-byte array cannot hold the 48 bytes of ciphertext.
			assertThrows(ShortBufferException.class, () -> token.doFinal(DATA, 0, DATA.length, new byte[40], 0), c[1]);
			token.init(Cipher.ENCRYPT_MODE, onToken, ivSpec);
			ByteArrayOutputStream streamed = new ByteArrayOutputStream();
			// Closing the stream calls doFinal, which emits the padded last block.
			try (CipherOutputStream stream = new CipherOutputStream(streamed, token)) {
				stream.write(DATA);
			}
			assertArrayEquals(expected, streamed.toByteArray(), c[1]);
		}
	}

	/**
	 * The key is left non-sensitive and extractable so getEncoded returns its value, which the
	 * tests hand to SunJCE.
	 */
	private static SecretKey generate(String alg, int bits) throws Exception {
		SecretKeyAttributes attributes = new SecretKeyAttributes();
		attributes.setSensitive(false);
		attributes.setExtractable(true);
		KeyGenerator kg = factory.createKeyGenerator(alg, provider);
		kg.init(new PKCS11KeyGenSpec(bits, attributes));
		return kg.generateKey();
	}

	@Test
	void keyGeneratedOnTheToken() throws Exception {
		SecretKey key = generate("AES", 128);
		assertEquals(16, key.getEncoded().length);
		byte[] cipher = run(factory.createCipher("AES/ECB/PKCS5Padding", provider), Cipher.ENCRYPT_MODE, key, null, DATA);
		Cipher sun = Cipher.getInstance("AES/ECB/PKCS5Padding", "SunJCE");
		sun.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getEncoded(), "AES"));
		assertArrayEquals(DATA, sun.doFinal(cipher));
	}

	@Test
	void rsaKeyPairOnTheTokenEnciphersAsSunJCE() throws Exception {
		KeyPairGenerator kpg = factory.createKeyPairGenerator("RSA", provider);
		kpg.initialize(1024);
		KeyPair pair = kpg.generateKeyPair();
		assertTrue(pair.getPrivate() instanceof PKCS11PrivateKey);
		// The token's public key leaves as modulus and exponent and is rebuilt by SunRsaSign, so
		// SunJCE can encrypt for the token's private key.
		RSAPublicKeySpec spec = (RSAPublicKeySpec) factory.createKeyFactory("RSA", provider).getKeySpec(pair.getPublic(),
				RSAPublicKeySpec.class);
		PublicKey exported = KeyFactory.getInstance("RSA", "SunRsaSign").generatePublic(spec);

		Cipher token = factory.createCipher("RSA", provider);
		token.init(Cipher.ENCRYPT_MODE, pair.getPublic());
		byte[] byToken = token.doFinal(DATA);
		Cipher sun = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
		sun.init(Cipher.ENCRYPT_MODE, exported);
		byte[] bySun = sun.doFinal(DATA);
		// PKCS#1 v1.5 padding is random, so the two ciphertexts differ and are checked by
		// decrypting each on the token.
		for (byte[] c : new byte[][] { byToken, bySun }) {
			Cipher decrypt = factory.createCipher("RSA/ECB/PKCS1Padding", provider);
			decrypt.init(Cipher.DECRYPT_MODE, pair.getPrivate());
			assertArrayEquals(DATA, decrypt.doFinal(c));
		}

		Cipher raw = factory.createCipher("RSA/ECB/NoPadding", provider);
		raw.init(Cipher.ENCRYPT_MODE, pair.getPublic());
		Cipher sunRaw = Cipher.getInstance("RSA/ECB/NoPadding", "SunJCE");
		sunRaw.init(Cipher.ENCRYPT_MODE, exported);
		// Without padding, RSA is deterministic, so the two results can be compared directly.
		assertArrayEquals(sunRaw.doFinal(DATA), raw.doFinal(DATA));

		// more than k-11 bytes: one PKCS#1 block for each k-11 bytes
		byte[] longer = Arrays.copyOf(DATA, 200);
		// The JDK public key is translated onto the token, so SunJCE can decrypt with the matching
		// JDK private key.
		token.init(Cipher.ENCRYPT_MODE, factory.createKeyFactory("RSA", provider).translateKey(jdkPair.getPublic()));
		byte[] blocks = token.doFinal(longer);
		assertEquals(256, blocks.length);
		Cipher sunDecrypt = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
		sunDecrypt.init(Cipher.DECRYPT_MODE, jdkPair.getPrivate());
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		// Each 128-byte block is decrypted on its own.
		plain.write(sunDecrypt.doFinal(blocks, 0, 128));
		plain.write(sunDecrypt.doFinal(blocks, 128, 128));
		assertArrayEquals(longer, plain.toByteArray());
	}

	/** the SunRsaSign private key imported on the token by the key factory */
	private static PrivateKey imported() throws Exception {
		return (PrivateKey) factory.createKeyFactory("RSA", provider).translateKey(jdkPair.getPrivate());
	}

	@Test
	void failedKeyPairGenerationClosesItsSession() throws Exception {
		// The spy keeps a reference to the session handed to the generator, while callRealMethod
		// still opens a real one.
		TokenContext context = Mockito.spy(provider.getTokenContext());
		Session[] session = new Session[1];
		Mockito.doAnswer(call -> session[0] = (Session) call.callRealMethod()).when(context).getSession(true);
		PKCS11KeyPairGeneratorSpi generator = new PKCS11KeyPairGeneratorSpi(context,
				new RSAKeyPairGeneratorStrategy("RSA", MechanismType.RSA_PKCS_KEY_PAIR_GEN));
		// A 256-bit request makes generateKeyPair throw, as the next assertion expects; the
		// session opened for it must then be closed.
		generator.initialize(256, null);
		assertThrows(KeyPairGeneratorException.class, generator::generateKeyPair);
		assertTrue(session[0].isClosed());
	}

	@Test
	void signaturesBothWaysWithSunRsaSignAndImportedKeys() throws Exception {
		KeyFactory kf = factory.createKeyFactory("RSA", provider);
		Signature token = factory.createSignature("SHA256withRSA", provider);
		// The JDK private key, imported, signs on the token; PKCS#1 v1.5 signing is deterministic,
		// so SunRsaSign can verify the result.
		token.initSign(imported());
		token.update(DATA);
		byte[] signature = token.sign();
		Signature sun = Signature.getInstance("SHA256withRSA", "SunRsaSign");
		sun.initVerify(jdkPair.getPublic());
		sun.update(DATA);
		assertTrue(sun.verify(signature));

		sun.initSign(jdkPair.getPrivate());
		sun.update(DATA);
		signature = sun.sign();
		Key translated = kf.translateKey(jdkPair.getPublic());
		assertTrue(translated instanceof PKCS11PublicKey);
		token = factory.createSignature("SHA256withRSA", provider);
		token.initVerify((PublicKey) translated);
		token.update(DATA);
		assertTrue(token.verify(signature));
		token.initVerify((PublicKey) translated);
		// Leaving out the first byte changes the digest, so verification fails.
		token.update(DATA, 1, DATA.length - 1);
		assertFalse(token.verify(signature));
		// a signature found invalid ends the token's operation: the next one starts anew
		token.update(DATA);
		assertTrue(token.verify(signature));
	}

	@Test
	void hmacAsSunJCE() throws Exception {
		// Both MACs use the same 256-bit value, taken from the extractable token key.
		SecretKey key = generate("GENERIC", 256);
		Mac token = factory.createMac("HmacSHA256", provider);
		token.init(key);
		token.update(DATA);
		Mac sun = Mac.getInstance("HmacSHA256", "SunJCE");
		sun.init(new SecretKeySpec(key.getEncoded(), "HmacSHA256"));
		assertArrayEquals(sun.doFinal(DATA), token.doFinal());
	}

	@Test
	void keyWrappedAndUnwrappedOnTheToken() throws Exception {
		SecretKey key = generate("GENERIC", 256);
		KeyPairGenerator kpg = factory.createKeyPairGenerator("RSA", provider);
		kpg.initialize(1024);
		KeyPair kek = kpg.generateKeyPair();
		Cipher cipher = factory.createCipher("RSA", provider);
		cipher.init(Cipher.WRAP_MODE, kek.getPublic());
		// The token's RSA public key wraps the generic secret, and its private key unwraps it back
		// into a key object on the token.
		byte[] wrapped = cipher.wrap(key);
		cipher.init(Cipher.UNWRAP_MODE, kek.getPrivate());
		Key unwrapped = cipher.unwrap(wrapped, key.getAlgorithm(), Cipher.SECRET_KEY);
		assertTrue(unwrapped instanceof PKCS11SecretKey);
		Mac token = factory.createMac("HmacSHA256", provider);
		token.init(key);
		// Equal MACs over DATA show the unwrapped key holds the same value, without reading its
		// bytes.
		byte[] expected = token.doFinal(DATA);
		token.init(unwrapped);
		assertArrayEquals(expected, token.doFinal(DATA));
	}

	@Test
	void digestsAndRandomFromTheToken() throws Exception {
		for (String alg : new String[] { "SHA-1", "MD5" }) {
			MessageDigest token = factory.createMessageDigest(alg, provider);
			// Splitting the input at 3 bytes checks that updates accumulate.
			token.update(DATA, 0, 3);
			token.update(DATA, 3, DATA.length - 3);
			assertArrayEquals(MessageDigest.getInstance(alg, "SUN").digest(DATA), token.digest(), alg);
			// digest() resets the engine, so a second call covers empty input.
			assertArrayEquals(MessageDigest.getInstance(alg, "SUN").digest(new byte[0]), token.digest(), alg);
		}
		SecureRandom random = factory.createSecureRandom("PKCS11", provider);
		byte[] a = new byte[32], b = new byte[32];
		random.nextBytes(a);
		random.nextBytes(b);
		// Two 32-byte draws from the token's generator must differ.
		assertFalse(Arrays.equals(a, b));
	}

	@Test
	void nameWithoutMechanismRefused() {
		// The token has no mechanism for IDEA, so no engine exists under that name.
		assertThrows(NoSuchAlgorithmException.class, () -> factory.createCipher("IDEA/CBC/PKCS5Padding", provider));
	}

	/**
	 * Returns the first engine whose name matches, or null when none does.
	 */
	private static EngineInformation find(EngineInformation[] infos, String name) {
		for (EngineInformation info : infos)
			if (info.getNameSpec().getName().equals(name))
				return info;
		return null;
	}

	@Test
	void engineInformationsOfEachMechanismSet() throws Exception {
		// getEngines builds from the given set alone: a set holding only CAST5_ECB yields no
		// AES/ECB, even though the provider's token already has engines.
		EngineInformation[] other = EngineInformations.getEngines(new MechanismSet(MechanismType.CAST5_ECB));
		assertNull(find(other, "AES/ECB"), "the engines of the token made before");
		CipherChainFactory cast5 = ((PKCS11CipherEngineInfo) find(other, "CAST5/ECB")).getChainFactory();
		// An encrypting chain for CAST5/ECB reports an 8-byte block size.
		assertEquals(8, cast5.createChain(provider.getTokenContext(), new ResultBuffer(), Cipher.ENCRYPT_MODE, null, 0,
				new SecureRandom()).blockSize);
		other = EngineInformations.getEngines(new MechanismSet(MechanismType.AES_MAC));
		assertEquals(MechanismType.AES_MAC, ((PKCS11MacEngineInfo) find(other, "AESmac")).getMacMechanism());

		// MD5withRSA on a token without MD5_RSA_PKCS puts the digest's OID in the DigestInfo
		PKCS11SignatureEngineInfo md5 = (PKCS11SignatureEngineInfo) find(
				EngineInformations.getEngines(provider.getTokenContext().getMechanismSet()), "MD5withRSA");
		// This context reports every mechanism the token has except MD5_RSA_PKCS, so the strategy
		// must build the DigestInfo itself.
		TokenContext withoutMd5Rsa = new TokenContext(SoftHSM.slot(SoftHSM.LABEL)) {
			public boolean hasMechanism(MechanismType mechanism) {
				return !mechanism.equals(MechanismType.MD5_RSA_PKCS) && super.hasMechanism(mechanism);
			}
		};
		ResultBuffer result = new ResultBuffer();
		SignatureStrategy signer = md5.getSignatureStrategyFactory().createSignStrategy(withoutMd5Rsa, imported(),
				new SecureRandom(), result);
		// Feeding DATA and flushing leaves the finished signature in result, which getRest returns
		// for SunRsaSign to verify.
		signer.getFrontConsumer().consume(new ByteBufferRef(DATA));
		signer.getFrontConsumer().flush();
		Signature sun = Signature.getInstance("MD5withRSA", "SunRsaSign");
		sun.initVerify(jdkPair.getPublic());
		sun.update(DATA);
		assertTrue(sun.verify(result.getRest()));
	}
}
