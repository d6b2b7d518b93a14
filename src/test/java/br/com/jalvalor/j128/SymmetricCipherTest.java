/*
 * Tests J128's block ciphers and RC4 through CryptoFactory, comparing most outputs byte for byte
 * with SunJCE. assertAsSunJCE runs each block algorithm through four modes and two paddings with
 * one key. J128 must encrypt to SunJCE's bytes and decrypt them back, twice on the same cipher
 * instances. The remaining tests cover an IDEA known answer, two-key DESede, generated keys, IVs
 * drawn by the cipher, padding errors and wrong key lengths. Setup stubs License's static methods
 * with Mockito and registers J128 before any test.
 */
package br.com.jalvalor.j128;

import static org.junit.jupiter.api.Assertions.*;

import java.security.Security;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.util.HexFormat;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

import br.com.jalvalor.jca.CryptoFactory;
import br.com.jalvalor.license.License;

/**
 * J128's DES, DESede, RC2, RC4 and IDEA ciphers, reached through CryptoFactory.
 */
public class SymmetricCipherTest {

	private static final HexFormat HEX = HexFormat.of();
	private static final byte[] IV = HEX.parseHex("0102030405060708");
	/**
	 * Exactly 40 bytes, a multiple of eight, so NoPadding works in every mode.
	 */
	private static final byte[] BLOCKS = "forty bytes: five blocks of eight bytes.".getBytes();
	/**
	 * Its length is not a multiple of eight, so the PKCS5Padding runs must add padding.
	 */
	private static final byte[] ODD = "thirty-seven bytes that need padding".getBytes();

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
	 * Creates and initialises a J128 cipher; a null spec selects init without parameters, so for
	 * encryption in an IV mode the cipher must supply its own IV.
	 */
	static Cipher j128(String transformation, int opmode, Key key, AlgorithmParameterSpec spec) throws Exception {
		Cipher c = CryptoFactory.getFactory().createCipher(transformation, "J128");
		if (spec == null)
			c.init(opmode, key);
		else
			c.init(opmode, key, spec);
		return c;
	}

	/**
	 * j128Key and sunKey differ only in the two-key DESede test; ecbSpec serves ECB and ivSpec
	 * serves the other modes.
	 */
	private static void assertAsSunJCE(String alg, Key j128Key, Key sunKey, AlgorithmParameterSpec ecbSpec,
			AlgorithmParameterSpec ivSpec) throws Exception {
		// Four modes times two paddings gives eight transformations per call, for example
		// "DES/CFB/NoPadding" over BLOCKS.
		for (String mode : new String[] { "ECB", "CBC", "CFB", "OFB" })
			for (String padding : new String[] { "PKCS5Padding", "NoPadding" }) {
				String t = alg + "/" + mode + "/" + padding;
				byte[] data = padding.equals("NoPadding") ? BLOCKS : ODD;
				AlgorithmParameterSpec spec = mode.equals("ECB") ? ecbSpec : ivSpec;
				Cipher sun = Cipher.getInstance(t, "SunJCE");
				sun.init(Cipher.ENCRYPT_MODE, sunKey, spec);
				byte[] expected = sun.doFinal(data);
				// doFinal leaves the cipher as init left it, ready for the next message
				Cipher enc = j128(t, Cipher.ENCRYPT_MODE, j128Key, spec);
				Cipher dec = j128(t, Cipher.DECRYPT_MODE, j128Key, spec);
				// The second pass reuses both instances without re-init.
				for (int n = 0; n < 2; n++) {
					assertArrayEquals(expected, enc.doFinal(data), t);
					assertArrayEquals(data, dec.doFinal(expected), t);
				}
			}
	}

	@Test
	void desDesedeAndRc2AsSunJCE() throws Exception {
		Key des = new SecretKeySpec(HEX.parseHex("133457799bbcdff1"), "DES");
		assertAsSunJCE("DES", des, des, null, new IvParameterSpec(IV));
		Key desede = new SecretKeySpec(HEX.parseHex("0123456789abcdeffedcba987654321089abcdef01234567"), "DESede");
		assertAsSunJCE("DESede", desede, desede, null, new IvParameterSpec(IV));
		Key rc2 = new SecretKeySpec(HEX.parseHex("00112233445566778899aabbccddeeff"), "RC2");
		// For RC2, even ECB needs a spec, which carries 128 effective key bits but no IV.
		assertAsSunJCE("RC2", rc2, rc2, new RC2ParameterSpec(128), new RC2ParameterSpec(128, IV));
	}

	@Test
	void twoKeyDesedeUsesTheFirstKeyThird() throws Exception {
		// These are sixteen bytes, K1 then K2; SunJCE gets the same bytes with K1 repeated as the
		// last eight, and both must agree in every mode.
		byte[] k1k2 = HEX.parseHex("0123456789abcdeffedcba9876543210");
		Key sunKey = new SecretKeySpec(HEX.parseHex("0123456789abcdeffedcba98765432100123456789abcdef"), "DESede");
		assertAsSunJCE("DESede", new SecretKeySpec(k1k2, "DESede"), sunKey, null, new IvParameterSpec(IV));
	}

	@Test
	void rc4AsSunJCE() throws Exception {
		Key key = new SecretKeySpec(HEX.parseHex("0102030405"), "RC4");
		Cipher sun = Cipher.getInstance("ARCFOUR", "SunJCE");
		sun.init(Cipher.ENCRYPT_MODE, key);
		byte[] expected = sun.doFinal(ODD);
		assertArrayEquals(expected, j128("RC4", Cipher.ENCRYPT_MODE, key, null).doFinal(ODD));
		assertArrayEquals(ODD, j128("RC4", Cipher.DECRYPT_MODE, key, null).doFinal(expected));
		// doFinal() after update ends the message: the next one starts the keystream again
		Cipher c = j128("RC4", Cipher.ENCRYPT_MODE, key, null);
		// As a stream cipher, RC4 must return the whole ciphertext from update alone.
		assertArrayEquals(expected, c.update(ODD));
		c.doFinal();
		assertArrayEquals(expected, c.doFinal(ODD));
	}

	@Test
	void ideaKnownAnswer() throws Exception {
		Key key = new SecretKeySpec(HEX.parseHex("00010002000300040005000600070008"), "IDEA");
		byte[] plain = HEX.parseHex("0000000100020003");
		// Known-answer check: key, plaintext and expected ciphertext are all given in hex.
		byte[] cipher = j128("IDEA/ECB/NoPadding", Cipher.ENCRYPT_MODE, key, null).doFinal(plain);
		assertEquals("11fbed2b01986de5", HEX.formatHex(cipher));
		assertArrayEquals(plain, j128("IDEA/ECB/NoPadding", Cipher.DECRYPT_MODE, key, null).doFinal(cipher));
	}

	@Test
	void generatedKeysAcceptedByTheirCiphers() throws Exception {
		for (String alg : new String[] { "DES", "DESede", "IDEA", "RC2", "RC4" }) {
			Key key = CryptoFactory.getFactory().createKeyGenerator(alg, "J128").generateKey();
			// RC4 takes no mode or IV; the block ciphers use CBC with PKCS#5 padding and the
			// shared IV.
			String t = alg.equals("RC4") ? alg : alg + "/CBC/PKCS5Padding";
			AlgorithmParameterSpec spec = alg.equals("RC4") ? null : new IvParameterSpec(IV);
			byte[] cipher = j128(t, Cipher.ENCRYPT_MODE, key, spec).doFinal(ODD);
			assertArrayEquals(ODD, j128(t, Cipher.DECRYPT_MODE, key, spec).doFinal(cipher), alg);
		}
	}

	@Test
	void encryptionWithoutParametersDrawsANewIv() throws Exception {
		Key des = new SecretKeySpec(HEX.parseHex("133457799bbcdff1"), "DES");
		Cipher enc = j128("DES/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE, des, new IvParameterSpec(IV));
		// Re-initialising for encryption without parameters drops the earlier IV; each such init
		// must give an IV different both from IV and from the one before.
		enc.init(Cipher.ENCRYPT_MODE, des);
		byte[] first = enc.getIV();
		assertFalse(java.util.Arrays.equals(IV, first));
		enc.init(Cipher.ENCRYPT_MODE, des);
		assertFalse(java.util.Arrays.equals(first, enc.getIV()));
		byte[] cipher = enc.doFinal(ODD);
		// Decryption needs the IV that the cipher chose, read back with getIV.
		assertArrayEquals(ODD, j128("DES/CBC/PKCS5Padding", Cipher.DECRYPT_MODE, des, new IvParameterSpec(enc.getIV()))
				.doFinal(cipher));
	}

	@Test
	void badPaddingRefused() throws Exception {
		Key des = new SecretKeySpec(HEX.parseHex("133457799bbcdff1"), "DES");
		// Each value is a final block whose trailing bytes are not valid PKCS#5 padding; it is
		// encrypted raw with NoPadding, and decrypting it with PKCS5Padding must throw
		// BadPaddingException.
		for (String last : new String[] { "4142434445460103", "4142434445464700" }) {
			byte[] cipher = j128("DES/ECB/NoPadding", Cipher.ENCRYPT_MODE, des, null).doFinal(HEX.parseHex(last));
			assertThrows(BadPaddingException.class,
					() -> j128("DES/ECB/PKCS5Padding", Cipher.DECRYPT_MODE, des, null).doFinal(cipher), last);
		}
	}

	@Test
	void desedeKeyOf168BitsHasThreeParityAdjustedKeys() throws Exception {
		KeyGenerator generator = CryptoFactory.getFactory().createKeyGenerator("DESede", "J128");
		// 168 bits gives 24 bytes, three DES keys at offsets 0, 8 and 16, and each of them must
		// have its parity bits set.
		generator.init(168);
		Key key = generator.generateKey();
		assertEquals(24, key.getEncoded().length);
		for (int i = 0; i < 24; i += 8)
			assertTrue(DESKeySpec.isParityAdjusted(key.getEncoded(), i));
		byte[] cipher = j128("DESede/ECB/PKCS5Padding", Cipher.ENCRYPT_MODE, key, null).doFinal(ODD);
		assertArrayEquals(ODD, j128("DESede/ECB/PKCS5Padding", Cipher.DECRYPT_MODE, key, null).doFinal(cipher));
	}

	@Test
	void wrongKeyLengthRefused() {
		// init must refuse a 7-byte DES key and an 8-byte IDEA key with InvalidKeyException.
		assertThrows(InvalidKeyException.class,
				() -> j128("DES/ECB/NoPadding", Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[7], "DES"), null));
		assertThrows(InvalidKeyException.class,
				() -> j128("IDEA/ECB/NoPadding", Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[8], "IDEA"), null));
	}
}
