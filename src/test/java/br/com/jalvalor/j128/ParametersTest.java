/*
 * Tests J128's algorithm parameters against SunJCE's encodings, its parameter generators, its
 * secret-key factories, and a shared-secret scheme built from a key generator, a key factory and a
 * key agreement. Every service is created through CryptoFactory with the provider name "J128",
 * which resolves once the @BeforeAll method has registered a J128 instance. License's static
 * methods are stubbed by Mockito for the whole class. IV is the eight-byte vector used by the IV
 * and RC2 checks.
 */
package br.com.jalvalor.j128;

import static org.junit.jupiter.api.Assertions.*;

import java.security.Security;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.SecureRandom;
import java.util.HexFormat;

import javax.crypto.KeyAgreement;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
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
 * J128's parameters, parameter generators, secret-key factories and shared
 * secrets.
 */
public class ParametersTest {

	private static final HexFormat HEX = HexFormat.of();
	private static final byte[] IV = HEX.parseHex("0102030405060708");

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
	void ivAndRc2ParametersAsSunJCE() throws Exception {
		// DESede parameters must encode exactly as SunJCE's, and J128's "3DES" instance must parse
		// SunJCE's encoding back to the same IV, so both directions and the alias are covered.
		AlgorithmParameters sun = AlgorithmParameters.getInstance("DESede", "SunJCE");
		sun.init(new IvParameterSpec(IV));
		AlgorithmParameters j128 = CryptoFactory.getFactory().createAlgorithmParameters("DESede", "J128");
		j128.init(new IvParameterSpec(IV));
		assertArrayEquals(sun.getEncoded(), j128.getEncoded());
		j128 = CryptoFactory.getFactory().createAlgorithmParameters("3DES", "J128");
		j128.init(sun.getEncoded());
		assertArrayEquals(IV, j128.getParameterSpec(IvParameterSpec.class).getIV());

		// RC2 parameters carry the effective key bits, 40 here, next to the IV, and both must
		// survive a round trip through SunJCE's encoding.
		sun = AlgorithmParameters.getInstance("RC2", "SunJCE");
		sun.init(new RC2ParameterSpec(40, IV));
		j128 = CryptoFactory.getFactory().createAlgorithmParameters("RC2", "J128");
		j128.init(new RC2ParameterSpec(40, IV));
		assertArrayEquals(sun.getEncoded(), j128.getEncoded());
		j128 = CryptoFactory.getFactory().createAlgorithmParameters("RC2", "J128");
		j128.init(sun.getEncoded());
		RC2ParameterSpec spec = j128.getParameterSpec(RC2ParameterSpec.class);
		assertEquals(40, spec.getEffectiveKeyBits());
		assertArrayEquals(IV, spec.getIV());
	}

	@Test
	void generatedParametersHoldAnIv() throws Exception {
		for (String alg : new String[] { "DES", "DESede", "IDEA", "RC2" }) {
			java.security.AlgorithmParameterGenerator gen = CryptoFactory.getFactory()
					.createAlgorithmParameterGenerator(alg, "J128");
			// Every algorithm must yield an eight-byte IV, read through RC2ParameterSpec for RC2
			// and through IvParameterSpec for the rest.
			gen.init(64, new SecureRandom());
			AlgorithmParameters params = gen.generateParameters();
			byte[] iv = alg.equals("RC2") ? params.getParameterSpec(RC2ParameterSpec.class).getIV()
					: params.getParameterSpec(IvParameterSpec.class).getIV();
			assertEquals(8, iv.length, alg);
		}
		// Without any init call, the DES generator must still produce an eight-byte IV.
		AlgorithmParameters byDefault = CryptoFactory.getFactory().createAlgorithmParameterGenerator("DES", "J128")
				.generateParameters();
		assertEquals(8, byDefault.getParameterSpec(IvParameterSpec.class).getIV().length);
	}

	@Test
	void secretKeyFactoriesRoundTrip() throws Exception {
		byte[] bytes = HEX.parseHex("0123456789abcdeffedcba987654321089abcdef01234567");
		for (String alg : new String[] { "DES", "DESede", "IDEA", "RC2", "RC4", "AES", "HMAC" }) {
			// Key lengths are 8 bytes for DES, 24 for DESede and 16 for all others, cut from the
			// front of the 24-byte value; IDEA, for example, gets the first 16 bytes.
			int len = alg.equals("DES") ? 8 : alg.equals("DESede") ? 24 : 16;
			byte[] keyBytes = java.util.Arrays.copyOf(bytes, len);
			SecretKeyFactory factory = CryptoFactory.getFactory().createSecretKeyFactory(alg, "J128");
			SecretKey key = factory.generateSecret(new SecretKeySpec(keyBytes, alg));
			// Round trip from spec to key and back to spec must return the same key bytes.
			SecretKeySpec spec = (SecretKeySpec) factory.getKeySpec(key, SecretKeySpec.class);
			assertArrayEquals(keyBytes, spec.getEncoded(), alg);
		}
	}

	@Test
	void sharedSecretSplitAndRecombined() throws Exception {
		byte[] secret = HEX.parseHex("5ec7e7da7a");
		// Three generateKey calls on this generator yield the three shares that are combined
		// below.
		KeyGenerator gen = CryptoFactory.getFactory().createKeyGenerator("SharedSecret", "J128");
		gen.init(new SharedSecretAlgorithmParameterSpec(3, secret, 128));
		SecretKey[] shares = { gen.generateKey(), gen.generateKey(), gen.generateKey() };

		SecretKeyFactory factory = CryptoFactory.getFactory().createSecretKeyFactory("SharedSecret", "J128");
		// A share rebuilt from its encoding must equal the original, and translateKey must give an
		// equal key as well.
		SecretKey share = factory.generateSecret(new SecretKeySpec(shares[2].getEncoded(), "SharedSecret"));
		assertEquals(shares[2], share);
		assertEquals(shares[2], factory.translateKey(shares[2]));

		KeyAgreement agreement = CryptoFactory.getFactory().createKeyAgreement("SharedSecret", "J128");
		// The first share goes to init and the others to doPhase, the last one flagged true;
		// generateSecret must then return the original bytes.
		agreement.init(shares[0]);
		agreement.doPhase(shares[1], false);
		agreement.doPhase(share, true);
		assertArrayEquals(secret, agreement.generateSecret());
		// generateSecret resets the agreement to its state after init, so shares[0] is still in
		// place and only the two doPhase calls are repeated.
		agreement.doPhase(shares[1], false);
		agreement.doPhase(share, true);
		SharedSecretKey key = (SharedSecretKey) agreement.generateSecret("SharedSecret");
		// Asked for as a SharedSecretKey, the secret's Y must equal the original bytes read as a
		// signed big-endian BigInteger.
		assertEquals(new BigInteger(secret), key.getY());
	}
}
