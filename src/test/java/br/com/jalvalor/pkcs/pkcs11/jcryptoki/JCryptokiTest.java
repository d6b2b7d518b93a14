/*
 * Exercises the object layer over the PKCS #11 calls, meaning slots, tokens, mechanism sets,
 * object stores, typed key and certificate objects and sessions, against SoftHSM2 tokens made by
 * SoftHSM. Most tests use the logged-in test token; the login test takes the token the shown tests
 * leave logged out, so its wrong-PIN case meets a token not yet logged in. The session test also
 * shows that unreferenced sessions are closed through garbage collection.
 */
package br.com.jalvalor.pkcs.pkcs11.jcryptoki;

import static org.junit.jupiter.api.Assertions.*;

import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.CryptokiFunctions;
import br.com.jalvalor.pkcs.pkcs11.Handle;
import br.com.jalvalor.pkcs.pkcs11.MechanismType;
import br.com.jalvalor.pkcs.pkcs11.ObjectClass;
import br.com.jalvalor.pkcs.pkcs11.SessionHandle;
import br.com.jalvalor.pkcs.pkcs11.SoftHSM;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;

/**
 * The object model of the binding against SoftHSM2 tokens.
 */
public class JCryptokiTest {

	@Test
	void slotFoundByLabelAndLogin() throws Exception {
		Slot slot = SoftHSM.slot(SoftHSM.LOGIN_LABEL);
		// The library name is the file name alone, without the directory the module was loaded
		// from.
		assertEquals("libsofthsm2.so", slot.getLib().getLibName());
		assertTrue(slot.isTokenPresent());
		Token token = slot.getToken();
		// The slot keeps returning one Token, and that token points back to the same slot.
		assertSame(token, slot.getToken());
		assertSame(slot, token.getSlot());
		// A wrong PIN surfaces as a CryptokiException carrying the token's return code.
		CryptokiException e = assertThrows(CryptokiException.class, () -> token.login("0000".toCharArray()));
		assertEquals(0xA0, e.getReturnValue().getValue());
		token.login(SoftHSM.PIN.toCharArray());
		// A second login with the right PIN must not throw.
		token.login(SoftHSM.PIN.toCharArray());
	}

	@Test
	void mechanismsOfTheToken() throws Exception {
		Token token = SoftHSM.token();
		MechanismSet mechanisms = token.getMechanisms();
		assertTrue(mechanisms.hasMechanism(MechanismType.RSA_PKCS));
		assertFalse(mechanisms.hasMechanism(MechanismType.IDEA_CBC));
		assertTrue(token.getMechanismInfo(MechanismType.RSA_PKCS_KEY_PAIR_GEN).getMaxKeySize() >= 2048);
		assertTrue(token.getMechanismInfo(MechanismType.SHA256_RSA_PKCS).getFlags().canSign());
		assertTrue(token.getInfo().getFlags().hasRandomNumberGenerator());
	}

	@Test
	void objectsCreatedFoundReadChangedAndDestroyed() throws Exception {
		ObjectStore store = SoftHSM.token().getObjectStore();
		TemplateAttributeMap t = new TemplateAttributeMap();
		// Class and key type of an AES secret key, which the cast to SecretKeyObject and the "AES"
		// algorithm check below bear out; TOKEN true makes it a persistent token object.
		t.addAttribute(AttributeType.CLASS, Long.valueOf(4));
		t.addAttribute(AttributeType.KEY_TYPE, Long.valueOf(0x1f));
		t.addAttribute(AttributeType.VALUE, new byte[16]);
		t.addAttribute(AttributeType.LABEL, "store");
		t.addAttribute(AttributeType.ID, new byte[] { 1, 2 });
		t.addAttribute(AttributeType.TOKEN, Boolean.TRUE);
		// createObject returns the wrapper subclass matching the class of the object it made.
		SecretKeyObject key = (SecretKeyObject) store.createObject(t);
		assertEquals("AES", key.getKeyAlgorithm().getJavaName());
		assertTrue(Arrays.asList(store.getObjects(ObjectClass.SECRET_KEY)).contains(key));

		assertEquals("store", key.getLabel());
		assertArrayEquals(new byte[] { 1, 2 }, key.getIdentifier());
		assertEquals(Boolean.TRUE, key.isToken());
		// No start date was set, so the getter yields null.
		assertNull(key.getStartDate());
		key.setAttribute(AttributeType.LABEL, "renamed");
		key.setIdentifier(new byte[] { 3 });
		// Reads just the two changed attributes back from the token, showing both setters reached
		// it.
		TemplateAttributeMap read = key.getAttributes(new HashSet(Arrays.asList(AttributeType.LABEL, AttributeType.ID)));
		assertEquals("renamed", read.getAttribute(AttributeType.LABEL).getValue());
		assertArrayEquals(new byte[] { 3 }, (byte[]) read.getAttribute(AttributeType.ID).getValue());

		// After removal the key is gone from the listing and its handle is refused with a
		// CryptokiException.
		key.remove();
		assertFalse(Arrays.asList(store.getObjects(ObjectClass.SECRET_KEY)).contains(key));
		CryptokiException e = assertThrows(CryptokiException.class, () -> store.getByHandle(key.getHandle()));
		assertEquals(0x82, e.getReturnValue().getValue());
	}

	@Test
	void certificateSubjectRead() throws Exception {
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(getClass().getResourceAsStream("/x509/leaf.der"));
		TemplateAttributeMap t = new TemplateAttributeMap();
		t.addAttribute(AttributeType.CLASS, Long.valueOf(1));
		t.addAttribute(AttributeType.CERTIFICATE_TYPE, Long.valueOf(0));
		// The subject goes in as its DER encoding; getPrincipalAttribute must parse it back into
		// an equal X500Principal.
		t.addAttribute(AttributeType.SUBJECT, cert.getSubjectX500Principal().getEncoded());
		t.addAttribute(AttributeType.VALUE, cert.getEncoded());
		X509CertificateObject obj = (X509CertificateObject) SoftHSM.token().getObjectStore().createObject(t);
		assertEquals(cert.getSubjectX500Principal(), obj.getPrincipalAttribute(AttributeType.SUBJECT));
		// Removed so the certificate does not stay on the shared token.
		obj.remove();
	}

	@Test
	void sessionsLiveAsLongAsTheirKeys() throws Exception {
		Token token = SoftHSM.token();
		CryptokiFunctions f = token.getFunctions();
		Session session = token.openSession(false);
		TemplateAttributeMap t = new TemplateAttributeMap();
		t.addAttribute(AttributeType.VALUE_LEN, Long.valueOf(16));
		t.addAttribute(AttributeType.ENCRYPT, Boolean.TRUE);
		Handle key = f.generateKey(session.getHandle(), MechanismType.AES_KEY_GEN, null, t.getTemplateAttributes())
				.getKeyHandle();
		session.close();
		// the key made in the closed session is still there
		assertEquals(0, f.encryptInit(token.openSession(false).getHandle(), MechanismType.AES_ECB, null, key).getValue());

		// a session no longer referenced is closed
		long dropped = token.openSession(false).getHandle().getValue();
		// Closing a dropped session waits on garbage collection, so the check polls up to 100
		// rounds of System.gc and a 50 ms pause, about five seconds, until digestInit on the raw
		// handle returns the closed-session code 0xB3. Only the long value is kept, so no Session
		// object stays reachable.
		long rv = 0;
		for (int i = 0; i < 100 && rv != 0xB3; i++) {
			System.gc();
			Thread.sleep(50);
			rv = f.digestInit(new SessionHandle(dropped), MechanismType.SHA256, null).getValue();
		}
		assertEquals(0xB3, rv);
	}

	@Test
	void missingToken() throws Exception {
		// A slot id with no token on this module; getToken then throws TokenNotPresentException
		// instead of returning a value.
		Slot nowhere = new Slot(SoftHSM.cryptoki(), 0x7fffffffL);
		assertFalse(nowhere.isTokenPresent());
		assertThrows(TokenNotPresentException.class, () -> nowhere.getToken());
	}
}
