package br.com.jalvalor.jca;

import static org.junit.jupiter.api.Assertions.*;

import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import br.com.jalvalor.j128.provider.DefaultEngineInformation;
import br.com.jalvalor.j128.provider.DefaultProviderInformation;
import br.com.jalvalor.j128.provider.EngineInformation;
import br.com.jalvalor.j128.provider.EngineNameSpec;
import br.com.jalvalor.j128.provider.NameConflictException;
import br.com.jalvalor.j128.provider.StructuredAlgorithmParameterGeneratorSpi;
import br.com.jalvalor.j128.provider.StructuredCipherSpi;
import br.com.jalvalor.j128.provider.StructuredMessageDigestSpi;
import br.com.jalvalor.j128.provider.StructuredProvider;

/**
 * The provider framework reached as users do: a StructuredProvider registered
 * with Security, its engines created through CryptoFactory.
 */
public class CryptoFactoryTest {

	/** Remembers the last instance, so that a test sees what it was told. */
	public static class EchoDigest extends StructuredMessageDigestSpi {
		/**
		 * Set by every constructor and shared by all tests, so it only shows the instance created
		 * last.
		 */
		static EchoDigest last;
		public EchoDigest() { last = this; }
		protected void engineUpdate(byte input) {}
		protected void engineUpdate(byte[] input, int offset, int len) {}
		/**
		 * The digest is empty; only creation and the SPI's context matter here.
		 */
		protected byte[] engineDigest() { return new byte[0]; }
		protected void engineReset() {}
	}

	/**
	 * Does nothing, with a block size of 8; it lets a cipher named Echo be found and initialized.
	 */
	public static class EchoCipher extends StructuredCipherSpi {
		protected void engineSetMode(String mode) {}
		protected void engineSetPadding(String padding) {}
		protected int engineGetBlockSize() { return 8; }
		protected int engineGetOutputSize(int inputLen) { return inputLen; }
		protected byte[] engineGetIV() { return null; }
		protected AlgorithmParameters engineGetParameters() { return null; }
		protected void engineInit(int opmode, Key key, SecureRandom random) {}
		protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) {}
		protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) {}
		protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) { return new byte[0]; }
		protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) { return 0; }
		protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) { return new byte[0]; }
		protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) { return 0; }
	}

	public static class EchoGenerator extends StructuredAlgorithmParameterGeneratorSpi {
		/**
		 * Like EchoDigest.last, holds only the generator created last.
		 */
		static EchoGenerator last;
		public EchoGenerator() { last = this; }
		protected void engineInit(int size, SecureRandom random) {}
		protected void engineInit(AlgorithmParameterSpec genParamSpec, SecureRandom random) {}
		protected AlgorithmParameters engineGenerateParameters() { return null; }
	}

	static class TestProvider extends StructuredProvider {
		/**
		 * active decides what every engine's isActive answers.
		 */
		TestProvider(String name, final boolean active) {
			super(new DefaultProviderInformation(name, 1.0, "test provider"));
			Class[] classes = { EchoDigest.class, EchoCipher.class, EchoGenerator.class };
			for (int i = 0; i < classes.length; i++)
				addEngine(new DefaultEngineInformation(classes[i],
						new EngineNameSpec("Echo", new String[] { "EchoAlias" }, new String[] { "1.2.3.4" })) {
					public boolean isActive() {
						return active;
					}
				});
			update();
		}
	}

	/**
	 * off is registered first, so a lookup without a provider meets its inactive engines before
	 * on's.
	 */
	private static TestProvider off = new TestProvider("TestOff", false);
	private static TestProvider on = new TestProvider("Test", true);

	@BeforeAll
	static void register() {
		Security.addProvider(off);
		Security.addProvider(on);
	}

	@AfterAll
	static void unregister() {
		Security.removeProvider("TestOff");
		Security.removeProvider("Test");
	}

	/**
	 * Reads the latest EchoDigest, so it checks the digest created just before the call.
	 */
	private static void assertSeen(String alias) {
		assertEquals(alias, EchoDigest.last.getAlias());
		assertEquals("Echo", EchoDigest.last.getEngineInformation().getNameSpec().getName());
		assertSame(on, EchoDigest.last.getProvider());
	}

	@Test
	void engineReachedByNameAliasAndOid() throws Exception {
		CryptoFactory factory = CryptoFactory.getFactory();
		assertSame(on, factory.createMessageDigest("Echo", "Test").getProvider());
		assertSeen("Echo");
		// By alias, passing the Provider object instead of its name.
		factory.createMessageDigest("EchoAlias", on);
		assertSeen("EchoAlias");
		// By identifier; the SPI records the string as asked, prefix included.
		factory.createMessageDigest("OID.1.2.3.4", "Test");
		assertSeen("OID.1.2.3.4");
	}

	@Test
	void inactiveEngineNotChosen() throws Exception {
		CryptoFactory factory = CryptoFactory.getFactory();
		// Lower-case echo with no provider still finds on's active engine, and getAlias keeps the
		// caller's spelling.
		MessageDigest md = factory.createMessageDigest("echo");
		assertSame(on, md.getProvider());
		assertSeen("echo");
		assertSame(on, factory.createCipher("Echo/ECB/NoPadding").getProvider());
		// Asking the inactive provider directly, by object or by name, fails for each engine type
		// tried.
		assertThrows(NoSuchAlgorithmException.class, () -> factory.createMessageDigest("Echo", off));
		assertThrows(NoSuchAlgorithmException.class, () -> factory.createCipher("Echo/ECB/NoPadding", off));
		assertThrows(NoSuchAlgorithmException.class, () -> factory.createCipher("Echo/ECB/NoPadding", "TestOff"));
		assertThrows(NoSuchAlgorithmException.class, () -> factory.createAlgorithmParameterGenerator("Echo", off));
	}

	@Test
	void generatorSeesItsEngineGivenAProvider() throws Exception {
		// A generator created with a Provider object learns its alias and provider just as digests
		// do.
		AlgorithmParameterGenerator gen = CryptoFactory.getFactory().createAlgorithmParameterGenerator("EchoAlias", on);
		assertSame(on, gen.getProvider());
		assertEquals("EchoAlias", EchoGenerator.last.getAlias());
		assertSame(on, EchoGenerator.last.getProvider());
	}

	@Test
	void cipherWithModeAndPadding() throws Exception {
		// The alias also works as the algorithm part of a transformation with mode and padding.
		Cipher c = CryptoFactory.getFactory().createCipher("EchoAlias/CBC/PKCS5Padding", "Test");
		// EchoCipher ignores the key; init only has to succeed.
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[8], "Echo"));
		assertSame(on, c.getProvider());
	}

	@Test
	void nameConflict() {
		TestProvider p = new TestProvider("TestConflict", true);
		// ECHO differs from Echo only in case and is still refused, so names clash without regard
		// to case.
		EngineInformation again = new DefaultEngineInformation(EchoDigest.class, new EngineNameSpec("ECHO"));
		assertThrows(NameConflictException.class, () -> p.addEngine(again));
	}

	@Test
	void renamedEngineReachedByNewName() throws Exception {
		TestProvider p = new TestProvider("TestRename", true);
		// Registered so CryptoFactory can reach it, and removed in finally.
		Security.addProvider(p);
		try {
			CryptoFactory factory = CryptoFactory.getFactory();
			EngineInformation info = p.getTypeMap().getContainer(EngineType.TYPE_MESSAGE_DIGEST).getEngine("Echo");
			// The name is changed on the EngineInformation held by the already registered
			// provider.
			info.getNameSpec().setName("Renamed");
			assertSame(p, factory.createMessageDigest("Renamed", p).getProvider());
			// The created SPI receives that same EngineInformation object.
			assertSame(info, EchoDigest.last.getEngineInformation());
			// The old name no longer finds the engine.
			assertThrows(NoSuchAlgorithmException.class, () -> factory.createMessageDigest("Echo", p));
		} finally {
			Security.removeProvider("TestRename");
		}
	}
}
