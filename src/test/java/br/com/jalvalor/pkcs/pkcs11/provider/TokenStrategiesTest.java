/*
 * Checks the token-backed cipher and signature strategies against the JDK's own providers on a
 * SoftHSM2 slot. A TokenContext and its CryptokiFunctions are built once before all tests and
 * shared by them. Keys are generated on the token through those functions. Each chain is driven by
 * pushing data into its front consumer, flushing it, and reading the output collected in a
 * ResultBuffer. Results are compared with SunJCE or SunRsaSign, so a passing chain matches the
 * standard algorithm octet for octet.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.CryptokiFunctions;
import br.com.jalvalor.pkcs.pkcs11.GenerateKeyPairResult;
import br.com.jalvalor.pkcs.pkcs11.Handle;
import br.com.jalvalor.pkcs.pkcs11.MechanismType;
import br.com.jalvalor.pkcs.pkcs11.SoftHSM;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttribute;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.ObjectStore;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.PrivateKeyObject;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.PublicKeyObject;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.ByteBufferRef;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.ResultBuffer;
import br.com.jalvalor.pkcs.pkcs11.provider.strategies.CBCNoPadSymmCipherChainFactory;
import br.com.jalvalor.pkcs.pkcs11.provider.strategies.CBCPadSymmCipherChainFactory;
import br.com.jalvalor.pkcs.pkcs11.provider.strategies.FixedBlockSizeCalculator;
import br.com.jalvalor.pkcs.pkcs11.provider.strategies.IvParameterSpecTranslator;
import br.com.jalvalor.pkcs.pkcs11.provider.strategies.RSASignatureStrategyFactory;
import br.com.jalvalor.pkcs.pkcs11.provider.strategies.SymmetricCipherChainParams;

/**
 * The cipher and signature chains of the strategies on the SoftHSM2 token,
 * on the paths that its mechanisms leave: CBC over ECB, and RSA signatures
 * without the combined mechanisms.
 */
public class TokenStrategiesTest {

	/**
	 * DATA is 45 octets, not a multiple of the 16-octet AES block, so the padded cipher must add
	 * padding and the chains see a short final slice.
	 */
	private static final byte[] DATA = "forty-five octets of data for the token tests".getBytes();
	/**
	 * Exactly 16 octets, the AES block size, as a CBC IV must be for both the token chains and
	 * SunJCE.
	 */
	private static final byte[] IV = "sixteen octet iv".getBytes();

	private static TokenContext context;
	private static CryptokiFunctions f;

	@BeforeAll
	static void token() throws Exception {
		// The token is set up before the slot is looked up by its label.
		SoftHSM.token();
		context = new TokenContext(SoftHSM.slot(SoftHSM.LABEL));
		f = context.getFunctions();
	}

	/**
	 * Runs one cipher chain in the given mode, feeding the input in slices of at most 16 octets.
	 * For the 45 octets of DATA that is 16, 16 and 13, so blocks are assembled across calls and a
	 * trailing partial slice is handled. The flush ends the chain, and getRest returns the output
	 * the chain wrote into the result buffer.
	 */
	private static byte[] run(CipherChainFactory factory, int mode, Handle key, byte[] data) throws Exception {
		ResultBuffer result = new ResultBuffer();
		CipherChainFactoryResult chain = factory.createChain(context, result, mode, key, 4, new IvParameterSpec(IV),
				new SecureRandom());
		for (int off = 0; off < data.length; off += 16)
			chain.consumer.consume(new ByteBufferRef(data, off, Math.min(16, data.length - off)));
		chain.consumer.flush();
		return result.getRest();
	}

	@Test
	void cbcOverEcbAsSunJCE() throws Exception {
		TemplateAttributeMap t = new TemplateAttributeMap();
		t.addAttribute(AttributeType.VALUE_LEN, Long.valueOf(16));
		t.addAttribute(AttributeType.ENCRYPT, Boolean.TRUE);
		t.addAttribute(AttributeType.DECRYPT, Boolean.TRUE);
		// Not sensitive and extractable, so that VALUE can be read back below and the same key
		// handed to SunJCE.
		t.addAttribute(AttributeType.SENSITIVE, Boolean.FALSE);
		t.addAttribute(AttributeType.EXTRACTABLE, Boolean.TRUE);
		Handle key = f.generateKey(context.getSession(false).getHandle(), MechanismType.AES_KEY_GEN, null,
				t.getTemplateAttributes()).getKeyHandle();
		TemplateAttribute[] value = { new TemplateAttribute(AttributeType.VALUE, null) };
		f.getAttributeValue(context.getSession(false).getHandle(), key, value);
		SecretKeySpec jdkKey = new SecretKeySpec((byte[]) value[0].getValue(), "AES");

		// Only an ECB mechanism is given, yet the expected output comes from SunJCE's CBC, so the
		// factories must chain the blocks themselves around AES_ECB.
		SymmetricCipherChainParams ecbOnly = new SymmetricCipherChainParams(MechanismType.AES_ECB, null, null);
		CipherChainFactory[] factories = {
				new CBCPadSymmCipherChainFactory(ecbOnly, new FixedBlockSizeCalculator(16), new IvParameterSpecTranslator()),
				new CBCNoPadSymmCipherChainFactory(ecbOnly, new FixedBlockSizeCalculator(16), new IvParameterSpecTranslator()) };
		String[] sun = { "AES/CBC/PKCS5Padding", "AES/CBC/NoPadding" };
		// NoPadding needs whole blocks: copyOf truncates DATA to 32 octets, two blocks. The padded
		// case keeps all 45 octets and yields 48 octets of ciphertext.
		byte[][] data = { DATA, java.util.Arrays.copyOf(DATA, 32) };
		for (int i = 0; i < 2; i++) {
			Cipher jdk = Cipher.getInstance(sun[i], "SunJCE");
			jdk.init(Cipher.ENCRYPT_MODE, jdkKey, new IvParameterSpec(IV));
			byte[] expected = jdk.doFinal(data[i]);
			assertArrayEquals(expected, run(factories[i], Cipher.ENCRYPT_MODE, key, data[i]), sun[i]);
			// Decrypts SunJCE's ciphertext, not the chain's own, so padding removal is checked
			// against the JDK's padding.
			assertArrayEquals(data[i], run(factories[i], Cipher.DECRYPT_MODE, key, expected), sun[i]);
		}
	}

	@Test
	void signaturesWithoutTheCombinedMechanism() throws Exception {
		TemplateAttributeMap pub = new TemplateAttributeMap();
		pub.addAttribute(AttributeType.MODULUS_BITS, Long.valueOf(1024));
		pub.addAttribute(AttributeType.VERIFY, Boolean.TRUE);
		TemplateAttributeMap priv = new TemplateAttributeMap();
		priv.addAttribute(AttributeType.SIGN, Boolean.TRUE);
		GenerateKeyPairResult pair = f.generateKeyPair(context.getSession(false).getHandle(),
				MechanismType.RSA_PKCS_KEY_PAIR_GEN, null, pub.getTemplateAttributes(), priv.getTemplateAttributes());
		ObjectStore store = context.getToken().getObjectStore();
		PublicKeyObject pubObj = (PublicKeyObject) store.getByHandle(pair.getPublicKeyHandle());
		PKCS11PublicKey publicKey = new PKCS11PublicKey(pubObj);
		PKCS11PrivateKey privateKey = new PKCS11PrivateKey((PrivateKeyObject) store.getByHandle(pair.getPrivateKeyHandle()));
		// A JDK copy of the token's public key, built from its modulus and public exponent, lets
		// SunRsaSign check the token's signatures.
		PublicKey jdkPublic = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
				pubObj.getBigIntegerAttribute(AttributeType.MODULUS), pubObj.getBigIntegerAttribute(AttributeType.PUBLIC_EXPONENT)));

		// the token lacks MD2_RSA_PKCS: RSA_PKCS with the token's SHA-256, with a software SHA-256, and RSA_X_509
		TokenContext withoutPkcs = new TokenContext(SoftHSM.slot(SoftHSM.LABEL)) {
			public boolean hasMechanism(MechanismType mechanism) {
				return !mechanism.equals(MechanismType.RSA_PKCS) && super.hasMechanism(mechanism);
			}
		};
		// Pairs a context with the digest mechanism given to the factory: the first two cases keep
		// RSA_PKCS, and the last two run on the context without it.
		Object[][] cases = { { context, MechanismType.SHA256 }, { context, MechanismType.MD2 },
				{ withoutPkcs, MechanismType.MD2 }, { withoutPkcs, MechanismType.SHA256 } };
		for (Object[] c : cases) {
			TokenContext ctx = (TokenContext) c[0];
			// The combined mechanism and the case's digest mechanism are paired with the JCA
			// digest name and an OID. Whatever path the factory picks, the output must still
			// verify as SHA256withRSA.
			SignatureStrategyFactory factory = new RSASignatureStrategyFactory(MechanismType.MD2_RSA_PKCS,
					(MechanismType) c[1], "SHA-256", "2.16.840.1.101.3.4.2.1");
			ResultBuffer result = new ResultBuffer();
			SignatureStrategy signer = factory.createSignStrategy(ctx, privateKey, new SecureRandom(), result);
			signer.getFrontConsumer().consume(new ByteBufferRef(DATA));
			signer.getFrontConsumer().flush();
			byte[] signature = result.getRest();

			Signature sun = Signature.getInstance("SHA256withRSA", "SunRsaSign");
			sun.initVerify(jdkPublic);
			sun.update(DATA);
			// ctx == context compares identity, marking the two cases on withoutPkcs in the
			// failure message.
			assertTrue(sun.verify(signature), "SunRsaSign, " + c[1] + (ctx == context ? "" : " on RSA_X_509"));

			SignatureStrategy verifier = factory.createVerifyStrategy(ctx, publicKey);
			verifier.getFrontConsumer().consume(new ByteBufferRef(DATA));
			verifier.getFrontConsumer().flush();
			// The verifier is fed the same data through its front consumer, then checks the
			// signature against what it accumulated.
			assertTrue(verifier.getVerifier().verify(new ByteBufferRef(signature)), c[1] + " verified by the token");
		}
	}
}
