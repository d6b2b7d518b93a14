/*
 * Checks J128 services, each obtained through CryptoFactory by provider name, against the JDK:
 * HMAC-SHA1 and HMAC-MD5 against SunJCE, five digests against the default MessageDigest providers,
 * and the LFSR SecureRandom against itself. Before any test, the class-wide setup stubs License's
 * static methods with Mockito and registers a J128 instance with Security; the stub is closed
 * after all tests. Every hash comparison runs over the same message, DATA.
 */
package br.com.jalvalor.j128;

import static org.junit.jupiter.api.Assertions.*;

import java.security.Security;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

import br.com.jalvalor.jca.CryptoFactory;
import br.com.jalvalor.license.License;

/**
 * J128's HMACs, digests and LFSR random generator.
 */
public class MacDigestRandomTest {

	private static final byte[] DATA = "The quick brown fox jumps over the lazy dog".getBytes();

	/**
	 * Static mock of License, active on the thread that opened it until close is called.
	 */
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

	@Test
	void hmacsAsSunJCE() throws Exception {
		// a short key, and one longer than the block, which is hashed first
		for (byte[] keyBytes : new byte[][] { "key".getBytes(), new byte[100] })
			for (String alg : new String[] { "HmacSHA1", "HmacMD5" }) {
				SecretKeySpec key = new SecretKeySpec(keyBytes, alg);
				Mac sun = Mac.getInstance(alg, "SunJCE");
				sun.init(key);
				Mac j128 = CryptoFactory.getFactory().createMac(alg, "J128");
				j128.init(key);
				byte[] expected = sun.doFinal(DATA);
				assertArrayEquals(expected, j128.doFinal(DATA), alg);
				// The same message split at byte 10 must give the one-shot tag, which also shows
				// that the earlier doFinal left the Mac ready for a new message.
				j128.update(DATA, 0, 10);
				j128.update(DATA, 10, DATA.length - 10);
				assertArrayEquals(expected, j128.doFinal(), alg + " in parts");
				j128.init(key);
				assertArrayEquals(expected, j128.doFinal(DATA), alg + " after a new init");
			}
	}

	@Test
	void digestsAsTheJdk() throws Exception {
		// Column 0 is the name asked of J128 and column 1 the JDK's standard name for the same
		// digest, so J128 aliases such as "SHA" and "SHA256" are covered too.
		String[][] names = { { "MD2", "MD2" }, { "SHA", "SHA-1" }, { "SHA256", "SHA-256" }, { "SHA-384", "SHA-384" },
				{ "SHA512", "SHA-512" } };
		for (String[] n : names) {
			MessageDigest j128 = CryptoFactory.getFactory().createMessageDigest(n[0], "J128");
			assertArrayEquals(MessageDigest.getInstance(n[1]).digest(DATA), j128.digest(DATA), n[0]);
		}
	}

	@Test
	void lfsrFollowsItsSeed() throws Exception {
		byte[] seed = "twelve bytes".getBytes();
		byte[][] out = new byte[3][32];
		for (int i = 0; i < 3; i++) {
			SecureRandom random = CryptoFactory.getFactory().createSecureRandom("LFSR", "J128");
			// Only the first two instances get the same twelve-byte seed; their 32 output bytes
			// must match, while the unseeded third must differ from them.
			if (i < 2)
				random.setSeed(seed);
			random.nextBytes(out[i]);
		}
		assertArrayEquals(out[0], out[1]);
		assertFalse(Arrays.equals(out[0], out[2]));
	}
}
