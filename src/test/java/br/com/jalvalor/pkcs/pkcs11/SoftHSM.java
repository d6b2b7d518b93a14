package br.com.jalvalor.pkcs.pkcs11;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import br.com.jalvalor.pkcs.pkcs11.jcryptoki.Cryptoki;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.Slot;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.Token;

/**
 * The SoftHSM2 tokens of the tests, made under target/ once for each run: one
 * the tests log in to, one left for the login test, and one for the key store. The module is named
 * by the system property pkcs11.module (the Debian path by default); the
 * configuration, by SOFTHSM2_CONF, which the build sets.
 */
public final class SoftHSM {

	public static final String LABEL = "j128-test", LOGIN_LABEL = "j128-login", STORE_LABEL = "j128-store", PIN = "1234",
			SO_PIN = "12345678";

	private static Cryptoki cryptoki;

	private SoftHSM() {
	}

	private static void run(String... command) throws IOException, InterruptedException {
		Process p = new ProcessBuilder(command).inheritIO().start();
		if (p.waitFor() != 0)
			throw new IOException("Failed: " + String.join(" ", command));
	}

	public static synchronized Cryptoki cryptoki() throws Exception {
		if (cryptoki == null) {
			File conf = new File(System.getenv("SOFTHSM2_CONF"));
			File tokens = new File(conf.getParentFile(), "tokens");
			run("rm", "-rf", tokens.getPath());
			tokens.mkdirs();
			try (FileWriter w = new FileWriter(conf)) {
				w.write("directories.tokendir = " + tokens.getAbsolutePath() + "\nobjectstore.backend = file\n");
			}
			for (String label : new String[] { LABEL, LOGIN_LABEL, STORE_LABEL })
				run("softhsm2-util", "--init-token", "--free", "--label", label, "--so-pin", SO_PIN, "--pin", PIN);
			cryptoki = Cryptoki.getInstance(System.getProperty("pkcs11.module", "/usr/lib/softhsm/libsofthsm2.so"));
		}
		return cryptoki;
	}

	/**
	 * returns the slot of the token with that label.
	 */
	public static Slot slot(String label) throws Exception {
		Slot[] slots = cryptoki().getSlots(true);
		for (int i = 0; i < slots.length; i++)
			if (slots[i].getToken().getInfo().getLabel().equals(label))
				return slots[i];
		throw new IllegalStateException("No token " + label);
	}

	/**
	 * returns the test token, logged in.
	 */
	public static Token token() throws Exception {
		Token token = slot(LABEL).getToken();
		token.login(PIN.toCharArray());
		return token;
	}
}
