/*
 * Exercises J128's Diffie-Hellman services against SunJCE on one shared 2048-bit group. It covers
 * key pair generation, agreement, the byte length of the secret, parameter and PKCS #8 encodings,
 * and DHMAC both between two parties and from a raw key. It also covers DHMAC parameters that
 * carry another MAC's parameters. J128 objects come from CryptoFactory and SunJCE objects from the
 * JCA, and License's static methods are mocked so the provider's checks do nothing.
 */
package br.com.jalvalor.j128;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.AlgorithmParametersSpi;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.ShortBufferException;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

import br.com.jalvalor.asn1.ASN1Any;
import br.com.jalvalor.asn1.ASN1OctetString;
import br.com.jalvalor.jca.CryptoFactory;
import br.com.jalvalor.license.License;
import br.com.jalvalor.pkix.cmp.asn1.DHBMParameter;
import br.com.jalvalor.pkix.x509.exp.asn1.AlgorithmIdentifier;

/**
 * J128's DH keys, key factory, key pair generator, agreement, parameters and
 * DHMAC.
 */
public class DHTest {

	private static MockedStatic<License> license;
	private static DHParameterSpec group;

	@BeforeAll
	static void licence() throws Exception {
		license = Mockito.mockStatic(License.class);
		Security.addProvider(new J128());
		// The group comes from SunJCE once and is shared by all tests. Every pair below therefore
		// uses the same p and g, which agreement needs, and the costly 2048-bit generation isn't
		// repeated per test.
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("DH", "SunJCE");
		kpg.initialize(2048);
		group = ((DHPublicKey) kpg.generateKeyPair().getPublic()).getParams();
	}

	@AfterAll
	static void close() {
		license.close();
	}

	private static KeyPair pair(String provider) throws Exception {
		// J128 is reached through CryptoFactory, and any other provider through the JCA by name.
		KeyPairGenerator kpg = provider.equals("J128")
				? CryptoFactory.getFactory().createKeyPairGenerator("DH", "J128")
				: KeyPairGenerator.getInstance("DH", provider);
		kpg.initialize(group);
		return kpg.generateKeyPair();
	}

	private static BigInteger agree(String provider, KeyPair own, KeyPair other) throws Exception {
		KeyAgreement ka = provider.equals("J128") ? CryptoFactory.getFactory().createKeyAgreement("DH", "J128")
				: KeyAgreement.getInstance("DH", provider);
		ka.init(own.getPrivate());
		ka.doPhase(other.getPublic(), true);
		// Compared as unsigned numbers, so leading zero bytes don't matter here;
		// secretHasTheLengthOfP checks the bytes.
		return new BigInteger(1, ka.generateSecret());
	}

	@Test
	void agreementGivesOneSecretAsSunJCE() throws Exception {
		KeyPair alice = pair("J128");
		KeyPair bob = pair("J128");
		KeyPair carol = pair("SunJCE");
		// Both orders of one J128 pair agree, and a SunJCE party agrees with a J128 one.
		assertEquals(agree("J128", alice, bob), agree("J128", bob, alice));
		assertEquals(agree("SunJCE", carol, alice), agree("J128", alice, carol));

		// a buffer too small leaves the agreement as it was, for the caller to try again
		KeyAgreement ka = CryptoFactory.getFactory().createKeyAgreement("DH", "J128");
		ka.init(alice.getPrivate());
		ka.doPhase(bob.getPublic(), true);
		// Four bytes can't hold a secret as long as the 2048-bit p, which is 256 bytes.
		assertThrows(ShortBufferException.class, () -> ka.generateSecret(new byte[4], 0));
		byte[] secret = new byte[512];
		// 512 bytes is enough, and the returned length trims the buffer before comparing.
		int len = ka.generateSecret(secret, 0);
		assertEquals(agree("J128", alice, bob), new BigInteger(1, Arrays.copyOf(secret, len)));
	}

	@Test
	void generatorInitializedBySizeUsesA2048BitPrime() throws Exception {
		KeyPairGenerator kpg = CryptoFactory.getFactory().createKeyPairGenerator("DH", "J128");
		// A 512-bit request still yields a 2048-bit prime.
		kpg.initialize(512);
		assertEquals(2048, ((DHPublicKey) kpg.generateKeyPair().getPublic()).getParams().getP().bitLength());
	}

	@Test
	void secretHasTheLengthOfP() throws Exception {
		// the smallest private value k whose secret with carol begins with a zero byte
		KeyPair carol = pair("SunJCE");
		BigInteger p = group.getP();
		BigInteger y = ((DHPublicKey) carol.getPublic()).getY();
		BigInteger secret = y;
		BigInteger k = BigInteger.ONE;
		// secret tracks y^k mod p as k grows. A bit length of at most p.bitLength() - 8, which is
		// 2040 for a 2048-bit p, leaves the top byte of the 256-byte encoding at zero.
		while (secret.bitLength() > p.bitLength() - 8) {
			secret = secret.multiply(y).mod(p);
			k = k.add(BigInteger.ONE);
		}
		// The public half g^k mod p is built with SunJCE and the private half k with J128's key
		// factory, so each provider gets the key it uses.
		KeyPair own = new KeyPair(
				KeyFactory.getInstance("DH", "SunJCE").generatePublic(new DHPublicKeySpec(group.getG().modPow(k, p), p, group.getG())),
				CryptoFactory.getFactory().createKeyFactory("DH", "J128").generatePrivate(new DHPrivateKeySpec(k, p, group.getG())));
		KeyAgreement sun = KeyAgreement.getInstance("DH", "SunJCE");
		sun.init(carol.getPrivate());
		sun.doPhase(own.getPublic(), true);
		KeyAgreement j128 = CryptoFactory.getFactory().createKeyAgreement("DH", "J128");
		j128.init(own.getPrivate());
		j128.doPhase(carol.getPublic(), true);
		// SunJCE pads the secret to the length of p, so byte equality shows that J128 keeps the
		// leading zero instead of returning 255 bytes.
		assertArrayEquals(sun.generateSecret(), j128.generateSecret());
	}

	@Test
	void parametersAndPrivateKeyThroughTheirEncodings() throws Exception {
		AlgorithmParameters params = CryptoFactory.getFactory().createAlgorithmParameters("DH", "J128");
		params.init(group);
		AlgorithmParameters sun = AlgorithmParameters.getInstance("DH", "SunJCE");
		sun.init(group);
		// J128's parameter encoding must match SunJCE's byte for byte.
		assertArrayEquals(sun.getEncoded(), params.getEncoded());
		AlgorithmParameters back = CryptoFactory.getFactory().createAlgorithmParameters("DH", "J128");
		back.init(params.getEncoded());
		assertEquals(group.getP(), back.getParameterSpec(DHParameterSpec.class).getP());
		assertEquals(group.getG(), back.getParameterSpec(DHParameterSpec.class).getG());

		DHPrivateKey priv = (DHPrivateKey) pair("J128").getPrivate();
		DHPrivateKey rebuilt = (DHPrivateKey) CryptoFactory.getFactory().createKeyFactory("DH", "J128")
				.generatePrivate(new PKCS8EncodedKeySpec(priv.getEncoded()));
		assertEquals(priv.getX(), rebuilt.getX());
		assertEquals(group.getP(), rebuilt.getParams().getP());
	}

	@Test
	void dhmacCheckedByTheOtherParty() throws Exception {
		KeyPair alice = pair("J128");
		KeyPair bob = pair("J128");
		byte[] message = "a message between two DH parties".getBytes();
		byte[][] macs = new byte[2][];
		KeyPair[][] sides = { { alice, bob }, { bob, alice } };
		for (int i = 0; i < 2; i++) {
			Mac mac = CryptoFactory.getFactory().createMac("DHMAC", "J128");
			// Each side keys the MAC with its own private key and the other side's public key, so
			// both reach the same shared secret and the MACs match.
			mac.init(new DHMacKey((DHPrivateKey) sides[i][0].getPrivate(), (DHPublicKey) sides[i][1].getPublic()),
					new DHMacParameterSpec("SHA1", "HMACwithSHA1"));
			macs[i] = mac.doFinal(message);
		}
		assertArrayEquals(macs[0], macs[1]);
		// 20 bytes, the length of a SHA-1 output.
		assertEquals(20, macs[0].length);

		// a base key shorter than the 64-byte HMAC key is extended by SHA1("1" || base), SHA1("2" || base), ...
		byte[] base = "a twenty byte secret".getBytes();
		// 80 bytes hold the 20-byte base plus three 20-byte hashes for i = 1, 2 and 3, at offsets
		// 20, 40 and 60. Only the first 64 bytes become the HMAC key below.
		byte[] macKey = new byte[80];
		System.arraycopy(base, 0, macKey, 0, 20);
		for (int i = 1; i < 4; i++) {
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			sha1.update(("" + i).getBytes());
			System.arraycopy(sha1.digest(base), 0, macKey, 20 * i, 20);
		}
		Mac sun = Mac.getInstance("HmacSHA1", "SunJCE");
		sun.init(new SecretKeySpec(macKey, 0, 64, "HmacSHA1"));
		Mac mac = CryptoFactory.getFactory().createMac("DHMAC", "J128");
		mac.init(new DHMacKey(base), new DHMacParameterSpec("SHA1", "HMACwithSHA1"));
		// Equal hash codes for a copied array show that DHMacKey hashes the key's content, not the
		// array's identity.
		assertEquals(new DHMacKey(base).hashCode(), new DHMacKey(base.clone()).hashCode());
		// SunJCE's HMAC, using the key extended by hand, must match J128's DHMAC on the raw base.
		assertArrayEquals(sun.doFinal(message), mac.doFinal(message));
	}

	/** MAC parameters encoded as an AlgorithmIdentifier of the CMP password-based MAC. */
	public static class PBMacParameters extends AlgorithmParametersSpi {
		private byte[] iv;

		protected void engineInit(AlgorithmParameterSpec spec) {
			// Any spec other than an IvParameterSpec makes the cast throw ClassCastException.
			iv = ((IvParameterSpec) spec).getIV();
		}

		protected void engineInit(byte[] encoded) throws IOException {
			try {
				AlgorithmIdentifier ai = new AlgorithmIdentifier();
				ai.decode(encoded);
				ASN1OctetString octets = new ASN1OctetString();
				// The parameters field holds the IV as an OCTET STRING, the form that
				// engineGetEncoded writes.
				ai.getParameters().copyContent(octets);
				iv = octets.getByteArray();
			} catch (Exception e) {
				throw new IOException(e);
			}
		}

		protected void engineInit(byte[] encoded, String format) throws IOException {
			// The format name is ignored, since only one encoding exists.
			engineInit(encoded);
		}

		protected <T extends AlgorithmParameterSpec> T engineGetParameterSpec(Class<T> c) {
			// Always builds an IvParameterSpec; the cast throws ClassCastException if c can't hold
			// one.
			return c.cast(new IvParameterSpec(iv));
		}

		protected byte[] engineGetEncoded() throws IOException {
			try {
				AlgorithmIdentifier ai = new AlgorithmIdentifier();
				// Written under the CMP password-based MAC identifier, which the test later looks
				// for inside the DHMAC encoding.
				ai.setAlgorithm(DHMacAlgorithmParametersSpi.PBM_ALGORITHM_ID);
				ai.setParameters(new ASN1Any(new ASN1OctetString(iv)));
				return ai.getBytes();
			} catch (Exception e) {
				throw new IOException(e);
			}
		}

		protected byte[] engineGetEncoded(String format) throws IOException {
			return engineGetEncoded();
		}

		protected String engineToString() {
			return "PBMAC parameters";
		}
	}

	@Test
	void dhmacParametersWithMacParameters() throws Exception {
		Provider macParams = new Provider("TestPBMAC", "1", "PBMAC parameters") {
		};
		// Maps the name PBMAC to the class above, so that AlgorithmParameters.getInstance("PBMAC")
		// can find it.
		macParams.put("AlgorithmParameters.PBMAC", PBMacParameters.class.getName());
		Security.addProvider(macParams);
		try {
			// Registers the SHA1 and PBMAC pair with its spec classes before any DHMAC parameters
			// naming that pair are built.
			DHMacParameterSpec.registerWithSpec("SHA1", "PBMAC", DHMacSHA1WithHMACWithSHA1Spec.class,
					IvParameterSpec.class);
			// Eight ASCII bytes.
			byte[] iv = "eight iv".getBytes();
			AlgorithmParameters params = CryptoFactory.getFactory().createAlgorithmParameters("DHMAC", "J128");
			params.init(new DHMacParameterSpec("SHA1", "PBMAC", new IvParameterSpec(iv)));
			byte[] encoded = params.getEncoded();
			DHBMParameter dhbm = new DHBMParameter();
			dhbm.decode(encoded);
			// The inner MAC identifier comes from the encoding written by PBMacParameters.
			assertEquals(DHMacAlgorithmParametersSpi.PBM_ALGORITHM_ID, dhbm.getMac().getAlgorithm());

			AlgorithmParameters back = CryptoFactory.getFactory().createAlgorithmParameters("DHMAC", "J128");
			back.init(encoded);
			DHMacParameterSpec spec = back.getParameterSpec(DHMacParameterSpec.class);
			assertEquals("PBMAC", spec.getMacAlgorithm());
			assertArrayEquals(iv, ((IvParameterSpec) spec.getMacAlgorithmParameterSpec()).getIV());
			// Decoding and then encoding again must give the same bytes.
			assertArrayEquals(encoded, back.getEncoded());
		} finally {
			// Removed so that later tests don't find this provider.
			Security.removeProvider("TestPBMAC");
		}
	}
}
