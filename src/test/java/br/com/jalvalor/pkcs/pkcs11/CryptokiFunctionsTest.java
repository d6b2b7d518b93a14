/*
 * Runs the raw PKCS #11 calls of CryptokiFunctions against the logged-in SoftHSM2 test token and
 * checks their return codes and outputs against the JDK. The token and its function table are
 * fetched once before all tests. Each test opens its own session through session() and makes the
 * keys it needs there with aesKey, reading key bytes back through value() to drive the JDK side.
 * Multi-part operations follow the init, update, final order, and a return value of zero is the
 * success code the assertions check.
 */
package br.com.jalvalor.pkcs.pkcs11;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import br.com.jalvalor.pkcs.pkcs11.jcryptoki.Session;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.Token;

/**
 * The PKCS #11 functions against a SoftHSM2 token.
 */
public class CryptokiFunctionsTest {

	/**
	 * 45 bytes, not a multiple of the 16-byte AES block, so padded AES output is 48 bytes and its
	 * last block carries 3 bytes of padding.
	 */
	private static final byte[] DATA = "forty-five octets of data for the token tests".getBytes();
	/**
	 * Exactly 16 bytes, the AES block size that the CBC mechanisms take as IV.
	 */
	private static final byte[] IV = "sixteen octet iv".getBytes();

	private static Token token;
	private static CryptokiFunctions f;

	@BeforeAll
	static void token() throws Exception {
		token = SoftHSM.token();
		f = token.getFunctions();
	}

	/**
	 * Opens a fresh session on the shared token and keeps only its raw handle for the
	 * CryptokiFunctions calls.
	 */
	private static SessionHandle session() throws Exception {
		return token.openSession(false).getHandle();
	}

	/**
	 * Generates a 128-bit AES key in the session; EXTRACTABLE true with SENSITIVE false is what
	 * lets value() read its VALUE attribute afterwards, which the JDK comparison and the unwrap
	 * check rely on.
	 */
	private static Handle aesKey(SessionHandle s, String label) {
		TemplateAttributeMap t = new TemplateAttributeMap();
		t.addAttribute(AttributeType.VALUE_LEN, Long.valueOf(16));
		t.addAttribute(AttributeType.ENCRYPT, Boolean.TRUE);
		t.addAttribute(AttributeType.DECRYPT, Boolean.TRUE);
		t.addAttribute(AttributeType.EXTRACTABLE, Boolean.TRUE);
		t.addAttribute(AttributeType.SENSITIVE, Boolean.FALSE);
		t.addAttribute(AttributeType.LABEL, label);
		GenerateKeyResult res = f.generateKey(s, MechanismType.AES_KEY_GEN, null, t.getTemplateAttributes());
		assertEquals(0, res.getResult().getValue(), res.getResult().toString());
		return res.getKeyHandle();
	}

	private static byte[] value(SessionHandle s, Handle key) {
		// A null value lets getAttributeValue fill the attribute in place; the array element then
		// holds the key bytes.
		TemplateAttribute[] value = { new TemplateAttribute(AttributeType.VALUE, null) };
		assertEquals(0, f.getAttributeValue(s, key, value).getValue());
		return (byte[]) value[0].getValue();
	}

	@Test
	void aesCbcPadInOnePartAndInSeveral() throws Exception {
		SessionHandle s = session();
		Handle key = aesKey(s, "aes");
		Cipher jdk = Cipher.getInstance("AES/CBC/PKCS5Padding");
		jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(value(s, key), "AES"), new IvParameterSpec(IV));
		byte[] expected = jdk.doFinal(DATA);

		assertEquals(0, f.encryptInit(s, MechanismType.AES_CBC_PAD, IV, key).getValue());
		assertArrayEquals(expected, f.encrypt(s, DATA, 0, DATA.length).getData());

		assertEquals(0, f.decryptInit(s, MechanismType.AES_CBC_PAD, IV, key).getValue());
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		// Feeds the 48 ciphertext bytes in 7-byte pieces, six of 7 and one of 6, so the token has
		// to hold back partial blocks and the padded last block until decryptFinal.
		for (int off = 0; off < expected.length; off += 7) {
			CipherResult r = f.decryptUpdate(s, expected, off, Math.min(7, expected.length - off));
			assertEquals(0, r.getResult().getValue());
			plain.write(r.getData());
		}
		// decryptFinal hands back the last block with its padding stripped, completing the 45
		// bytes.
		plain.write(f.decryptFinal(s).getData());
		assertArrayEquals(DATA, plain.toByteArray());
	}

	@Test
	void sha256AsTheJdk() throws Exception {
		SessionHandle s = session();
		assertEquals(0, f.digestInit(s, MechanismType.SHA256, null).getValue());
		// Split at 10 bytes to show that two updates give the same digest as the JDK's single
		// pass.
		f.digestUpdate(s, DATA, 0, 10);
		f.digestUpdate(s, DATA, 10, DATA.length - 10);
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(DATA), f.digestFinal(s).getData());
	}

	@Test
	void rsaSignVerifyAndWrap() throws Exception {
		SessionHandle s = session();
		TemplateAttributeMap pub = new TemplateAttributeMap();
		pub.addAttribute(AttributeType.MODULUS_BITS, Long.valueOf(1024));
		pub.addAttribute(AttributeType.VERIFY, Boolean.TRUE);
		pub.addAttribute(AttributeType.WRAP, Boolean.TRUE);
		TemplateAttributeMap priv = new TemplateAttributeMap();
		priv.addAttribute(AttributeType.SIGN, Boolean.TRUE);
		priv.addAttribute(AttributeType.UNWRAP, Boolean.TRUE);
		GenerateKeyPairResult pair = f.generateKeyPair(s, MechanismType.RSA_PKCS_KEY_PAIR_GEN, null,
				pub.getTemplateAttributes(), priv.getTemplateAttributes());
		assertEquals(0, pair.getResult().getValue());

		assertEquals(0, f.signInit(s, MechanismType.SHA256_RSA_PKCS, null, pair.getPrivateKeyHandle()).getValue());
		byte[] signature = f.sign(s, DATA, 0, DATA.length).getData();
		// A 1024-bit modulus gives a 128-byte signature.
		assertEquals(128, signature.length);
		assertEquals(0, f.verifyInit(s, MechanismType.SHA256_RSA_PKCS, null, pair.getPublicKeyHandle()).getValue());
		assertEquals(0, f.verify(s, DATA, 0, DATA.length, signature).getValue());
		signature[5] ^= 1;
		// A C_Verify call ends the verify operation, so it has to be initialised again before the
		// tampered signature is checked.
		f.verifyInit(s, MechanismType.SHA256_RSA_PKCS, null, pair.getPublicKeyHandle());
		// A flipped bit yields the token's nonzero code for a non-matching signature, returned
		// rather than thrown.
		assertEquals(0xC0, f.verify(s, DATA, 0, DATA.length, signature).getValue());

		Handle aes = aesKey(s, "wrapped");
		WrapKeyResult wrapped = f.wrapKey(s, MechanismType.RSA_PKCS, null, pair.getPublicKeyHandle(), aes);
		assertEquals(0, wrapped.getResult().getValue());
		TemplateAttributeMap t = new TemplateAttributeMap();
		// Object class and key type for an AES secret key, extractable and not sensitive so the
		// unwrapped value can be read and compared.
		t.addAttribute(AttributeType.CLASS, Long.valueOf(4));
		t.addAttribute(AttributeType.KEY_TYPE, Long.valueOf(0x1f));
		t.addAttribute(AttributeType.EXTRACTABLE, Boolean.TRUE);
		t.addAttribute(AttributeType.SENSITIVE, Boolean.FALSE);
		GenerateKeyResult unwrapped = f.unwrapKey(s, MechanismType.RSA_PKCS, null, pair.getPrivateKeyHandle(),
				wrapped.getData(), t.getTemplateAttributes());
		assertEquals(0, unwrapped.getResult().getValue());
		// The unwrapped key must hold the same bytes as the key that was wrapped.
		assertArrayEquals(value(s, aes), value(s, unwrapped.getKeyHandle()));
	}

	@Test
	void labelReadBack() throws Exception {
		SessionHandle s = session();
		// A label with non-ASCII characters, so the read-back shows the string encoding survives
		// the round trip.
		Handle key = aesKey(s, "chave-ção");
		TemplateAttribute[] read = { new TemplateAttribute(AttributeType.LABEL, null),
				new TemplateAttribute(AttributeType.VALUE_LEN, null), new TemplateAttribute(AttributeType.ENCRYPT, null) };
		assertEquals(0, f.getAttributeValue(s, key, read).getValue());
		assertEquals("chave-ção", read[0].getValue());
		assertEquals(Long.valueOf(16), read[1].getValue());
		assertEquals(Boolean.TRUE, read[2].getValue());
	}

	@Test
	void closedSessionRefused() throws Exception {
		Session session = token.openSession(false);
		session.close();
		assertTrue(session.isClosed());
		// Both calls on the closed handle must return the same invalid-session code instead of
		// acting.
		assertEquals(0xB3, f.digestInit(session.getHandle(), MechanismType.SHA256, null).getValue());
		byte[] random = new byte[16];
		assertEquals(0xB3, f.generateRandom(session.getHandle(), random).getValue());
		// A fresh session fills the buffer; sixteen zero bytes are taken as a generator that wrote
		// nothing.
		assertEquals(0, f.generateRandom(session(), random).getValue());
		assertFalse(Arrays.equals(new byte[16], random));
	}
}
