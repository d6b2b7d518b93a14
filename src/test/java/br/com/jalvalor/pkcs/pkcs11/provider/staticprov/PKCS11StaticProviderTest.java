/*
 * Drives the static PKCS11 provider only through JCA entry points, with its slot set to the
 * SoftHSM2 token. License's static methods are mocked for the whole test, so its checks do
 * nothing. An RSA key read from a PKCS#8 resource by the J128 provider is imported through the
 * provider's KeyFactory and used for encryption and decryption, compared with SunJCE. It is then
 * stored in the provider's PKCS11 KeyStore and read back.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.staticprov;

import static org.junit.jupiter.api.Assertions.*;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

import br.com.jalvalor.j128.J128;
import br.com.jalvalor.license.License;
import br.com.jalvalor.pkcs.pkcs11.SoftHSM;
import br.com.jalvalor.pkcs.pkcs11.provider.PKCS11PrivateKey;

/**
 * The static PKCS11 provider on the SoftHSM2 token, through plain JCA.
 */
public class PKCS11StaticProviderTest {

	private static final byte[] DATA = "enciphered for the static provider".getBytes();

	@Test
	void rsaKeysImportedAndStoredOnTheSlotsToken() throws Exception {
		// The static mock holds only until the try-with-resources closes it.
		try (MockedStatic<License> license = Mockito.mockStatic(License.class)) {
			SoftHSM.token();
			PKCS11StaticProvider provider = new PKCS11StaticProvider();
			provider.setSlot(SoftHSM.slot(SoftHSM.LABEL));
			Security.addProvider(provider);
			Security.addProvider(new J128());
			try {
				Certificate leaf = CertificateFactory.getInstance("X.509", "SUN")
						.generateCertificate(getClass().getResourceAsStream("/pkcs11/leaf.der"));
				RSAPrivateCrtKey soft = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA", "J128").generatePrivate(
						new PKCS8EncodedKeySpec(getClass().getResourceAsStream("/pkcs11/leaf.key").readAllBytes()));

				KeyFactory kf = KeyFactory.getInstance("RSA", PKCS11StaticProvider.NAME);
				// The provider's factory builds both keys from specs, the private one from the
				// full set of CRT parameters.
				PublicKey pub = kf.generatePublic(new RSAPublicKeySpec(soft.getModulus(), soft.getPublicExponent()));
				PrivateKey priv = kf.generatePrivate(new RSAPrivateCrtKeySpec(soft.getModulus(),
						soft.getPublicExponent(), soft.getPrivateExponent(), soft.getPrimeP(), soft.getPrimeQ(),
						soft.getPrimeExponentP(), soft.getPrimeExponentQ(), soft.getCrtCoefficient()));
				// PKCS1 padding is randomized, so this ciphertext can only be checked by
				// decrypting it.
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", PKCS11StaticProvider.NAME);
				cipher.init(Cipher.ENCRYPT_MODE, pub);
				byte[] enciphered = cipher.doFinal(DATA);
				cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", PKCS11StaticProvider.NAME);
				cipher.init(Cipher.DECRYPT_MODE, priv);
				assertArrayEquals(DATA, cipher.doFinal(enciphered));

				// NoPadding is deterministic, so the output can be compared with SunJCE using the
				// certificate's public key. This holds only if leaf.key matches leaf.der.
				Cipher raw = Cipher.getInstance("RSA/ECB/NoPadding", PKCS11StaticProvider.NAME);
				raw.init(Cipher.ENCRYPT_MODE, pub);
				Cipher sunRaw = Cipher.getInstance("RSA/ECB/NoPadding", "SunJCE");
				sunRaw.init(Cipher.ENCRYPT_MODE, leaf.getPublicKey());
				assertArrayEquals(sunRaw.doFinal(DATA), raw.doFinal(DATA));

				KeyStore store = KeyStore.getInstance("PKCS11", PKCS11StaticProvider.NAME);
				store.load(null, null);
				// Writes the software key and its certificate chain under a label alias, and
				// getKey adds a type qualifier to pick out the private key.
				store.setKeyEntry("label:\"static\"", soft, null, new Certificate[] { leaf });
				Key stored = store.getKey("label:\"static\",type:private", null);
				assertTrue(stored instanceof PKCS11PrivateKey);
				// Reuses the cipher from the decryption step with the stored key. Recovering DATA
				// from the earlier ciphertext shows the stored key is the same RSA key.
				cipher.init(Cipher.DECRYPT_MODE, stored);
				assertArrayEquals(DATA, cipher.doFinal(enciphered));
			} finally {
				// Runs even when an assertion fails, so later tests do not find this provider
				// registered.
				Security.removeProvider(PKCS11StaticProvider.NAME);
			}
		}
	}
}
