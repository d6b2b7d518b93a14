/*
 * Checks J128's password-based ciphers and MACs against SunJCE and fixed vectors. PBES1 and
 * PKCS#12 encryption must decipher what SunJCE enciphered, PBES2 must round-trip through its own
 * encoded parameters, the PKCS#12 MAC must equal SunJCE's HmacPBESHA1, the CMP MAC must give one
 * result whether chosen by name or by decoded parameters, and PBKDF2 must reproduce four known
 * vectors. Passwords reach J128 as PBESecretKey objects, while SunJCE's keys come from its PBE
 * SecretKeyFactory. A static mock of License and the registration of J128 are set up once, and the
 * mock is closed after all tests.
 */
package br.com.jalvalor.j128.pbe;

import static org.junit.jupiter.api.Assertions.*;

import java.security.AlgorithmParameters;
import java.security.Security;
import java.util.HexFormat;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

import br.com.jalvalor.j128.J128;
import br.com.jalvalor.jca.CryptoFactory;
import br.com.jalvalor.license.License;

/**
 * Password-based encryption and MAC of J128.
 */
public class PBETest {

	private static final HexFormat HEX = HexFormat.of();
	/**
	 * 8-byte salt shared by most tests.
	 */
	private static final byte[] SALT = HEX.parseHex("0011223344556677");
	private static final byte[] DATA = "a secret message, enciphered with a password".getBytes();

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
	 * SunJCE's PBE key carries only the password; salt and iteration count come with the parameter
	 * spec at init.
	 */
	private static SecretKey sunKey(String alg, String password) throws Exception {
		return SecretKeyFactory.getInstance(alg, "SunJCE").generateSecret(new PBEKeySpec(password.toCharArray()));
	}

	/**
	 * J128 takes the password as a PBESecretKey, with salt and count from the spec.
	 */
	private static Cipher j128(String alias, int mode, String password, PBEParameterSpec spec) throws Exception {
		Cipher c = CryptoFactory.getFactory().createCipher(alias, "J128");
		c.init(mode, new PBESecretKey(password), spec);
		return c;
	}

	@Test
	void pbes1DecryptsSunJCE() throws Exception {
		// One spec of 1000 iterations drives both providers, so both derive the same key and IV.
		PBEParameterSpec spec = new PBEParameterSpec(SALT, 1000);
		Cipher sun = Cipher.getInstance("PBEWithMD5AndDES", "SunJCE");
		sun.init(Cipher.ENCRYPT_MODE, sunKey("PBEWithMD5AndDES", "password"), spec);
		byte[] cipher = sun.doFinal(DATA);
		assertArrayEquals(DATA, j128("PBNA9AwzzXR3AmnGBE", Cipher.DECRYPT_MODE, "password", spec).doFinal(cipher));
		// A wrong password derives another key; the test expects the last block's padding check to
		// fail.
		assertThrows(BadPaddingException.class,
				() -> j128("PBNA9AwzzXR3AmnGBE", Cipher.DECRYPT_MODE, "wrong password", spec).doFinal(cipher));
	}

	@Test
	void pbes2RoundTripThroughItsParameters() throws Exception {
		String alias = "PBES2HMACwithSHA1WithTripleDES";
		// Salt, 2048 iterations and PBKDF2 parameters holding the scheme found by alias and an
		// 8-byte IV.
		PBEParameterSpec spec = new J128PBEParameterSpec(SALT, 2048, new PBKDF2Parameters(
				PBKDF2SchemeFactory.getScheme(alias), new IvParameterSpec(HEX.parseHex("0102030405060708"))));
		Cipher encrypt = j128(alias, Cipher.ENCRYPT_MODE, "password", spec);
		byte[] cipher = encrypt.doFinal(DATA);
		// Besides the password and the ciphertext, the decrypting side gets only these encoded
		// parameters.
		byte[] encoded = encrypt.getParameters().getEncoded();

		// the generic name takes the scheme from the encoding
		AlgorithmParameters params = CryptoFactory.getFactory().createAlgorithmParameters("PBES2", "J128");
		params.init(encoded);
		Cipher decrypt = CryptoFactory.getFactory().createCipher("PBES2", "J128");
		decrypt.init(Cipher.DECRYPT_MODE, new PBESecretKey("password"), params);
		assertArrayEquals(DATA, decrypt.doFinal(cipher));
		// Encoding the decrypting cipher's parameters again gives the same bytes, so decoding
		// loses nothing.
		assertArrayEquals(encoded, decrypt.getParameters().getEncoded());
	}

	@Test
	void pkcs12EncryptionAsSunJCE() throws Exception {
		// a password of 64 octets in BMPString, and a salt of 64 octets
		String password = "thirty-one characters password.";
		// The 31 characters take 31 × 2 + 2 = 64 octets with the two-byte terminator, and the salt
		// is 64 zero bytes, with 1024 iterations.
		PBEParameterSpec spec = new PBEParameterSpec(new byte[64], 1024);
		Cipher sun = Cipher.getInstance("PBEWithSHA1AndDESede", "SunJCE");
		sun.init(Cipher.ENCRYPT_MODE, sunKey("PBEWithSHA1AndDESede", password), spec);
		byte[] cipher = sun.doFinal(DATA);
		Cipher j128 = j128("PBH-LDJP29XlsuXUF8FekBilqloKIB", Cipher.DECRYPT_MODE, password, spec);
		assertArrayEquals(DATA, j128.doFinal(cipher));
		// Equal encodings show J128 reports the same parameters SunJCE used.
		assertArrayEquals(sun.getParameters().getEncoded(), j128.getParameters().getEncoded());

		// J128 also answers to SunJCE's algorithm name and decodes SunJCE's encoding back to salt
		// and count.
		AlgorithmParameters params = CryptoFactory.getFactory().createAlgorithmParameters("PBEWithSHA1AndDESede", "J128");
		params.init(sun.getParameters().getEncoded());
		PBEParameterSpec back = params.getParameterSpec(PBEParameterSpec.class);
		assertArrayEquals(spec.getSalt(), back.getSalt());
		assertEquals(1024, back.getIterationCount());
	}

	@Test
	void pkcs12MacAsSunJCE() throws Exception {
		PBEParameterSpec spec = new PBEParameterSpec(SALT, 1000);
		Mac sun = Mac.getInstance("HmacPBESHA1", "SunJCE");
		sun.init(sunKey("PBEWithSHA1AndDESede", "password"), spec);
		Mac j128 = CryptoFactory.getFactory().createMac("PBM-PKCS12WithSHA1AndHMACwithSHA1", "J128");
		j128.init(new PBESecretKey("password"), spec);
		assertArrayEquals(sun.doFinal(DATA), j128.doFinal(DATA));

		// an empty salt, which SunJCE refuses: the key that openssl's PKCS12KDF derives
		Mac hmac = Mac.getInstance("HmacSHA1", "SunJCE");
		// The expected key is given as fixed bytes; with the empty salt, J128's MAC must equal
		// plain HmacSHA1 under that key.
		hmac.init(new SecretKeySpec(HEX.parseHex("d33535b31a154fd780a35ba8ad39d436293b07c3"), "HmacSHA1"));
		// Initializing the same Mac again replaces its key and parameters.
		j128.init(new PBESecretKey("password"), new PBEParameterSpec(new byte[0], 1000));
		assertArrayEquals(hmac.doFinal(DATA), j128.doFinal(DATA));
	}

	@Test
	void cmpMacParametersRoundTrip() throws Exception {
		String alias = "PBM_CMPWithSHA1AndHMACwithSHA1";
		// Builds the CMP scheme from the two object identifiers given.
		PBM_CMPSchemeAlgSpec algSpec = PBM_CMPSchemeFactory.getAlgSpec("1.3.14.3.2.26", "1.3.6.1.5.5.8.1.2");
		AlgorithmParameters params = CryptoFactory.getFactory().createAlgorithmParameters(alias, "J128");
		// Salt, 500 iterations and the scheme are encoded; back decodes that encoding.
		params.init(new J128PBMParameterSpec(SALT, 500, new PBM_CMPSchemeParams(algSpec)));
		AlgorithmParameters back = CryptoFactory.getFactory().createAlgorithmParameters(alias, "J128");
		back.init(params.getEncoded());
		PBEParameterSpec spec = back.getParameterSpec(PBEParameterSpec.class);
		assertArrayEquals(SALT, spec.getSalt());

		Mac byParams = CryptoFactory.getFactory().createMac("PBM", "J128");
		byParams.init(new PBESecretKey("password"), spec);
		Mac byName = CryptoFactory.getFactory().createMac(alias, "J128");
		// Equal MACs mean the decoded spec alone gives the generic PBM the same scheme and count
		// as the full alias given salt and 500 directly.
		byName.init(new PBESecretKey("password"), new PBEParameterSpec(SALT, 500));
		assertArrayEquals(byName.doFinal(DATA), byParams.doFinal(DATA));
	}

	@Test
	void pbkdf2Rfc6070() throws Exception {
		// Each row holds password, salt, iteration count and expected key in hex; the key length
		// is half the hex length, so 40 digits ask for 20 bytes and 50 digits for 25, more than
		// one 20-byte HMAC-SHA1 output.
		String[][] vectors = { { "password", "salt", "1", "0c0420aeb2698345cf5eac70bf2d83c965ad8ee6" },
				{ "password", "salt", "4096", "4b26e5f19ecd8cad1b1bff6b7839d8b12183b633" },
				{ "passwordPASSWORDpassword", "saltSALTsaltSALTsaltSALTsaltSALTsalt", "4096",
						"3d2eec4fe41c849b80c8d83662c0e44a8b291a964cf2f07038" },
				{ "pass\0word", "sa\0lt", "4096", "56fa6aa75548099dcc37d7f03425e0c3" } };
		for (String[] v : vectors) {
			// A fresh MAC for each vector, which PBKDF2 uses as its pseudorandom function.
			Mac mac = CryptoFactory.getFactory().createMac("HMACwithSHA1", "J128");
			// getBytes keeps the NUL characters of the last row as zero bytes inside password and
			// salt.
			byte[] key = PBKDF2.generateKey(mac, v[0].getBytes(), v[1].getBytes(), Integer.parseInt(v[2]), v[3].length() / 2);
			assertEquals(v[3], HEX.formatHex(key));
		}
	}
}
