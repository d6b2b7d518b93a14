/*
 * Gives access to one slot's token through the native library of its Slot: it opens sessions, logs
 * the user in, and queries mechanisms and token information. A read-write session of its own is
 * opened lazily by session() and then reused, so login always runs on that one session. The native
 * return codes go through CryptokiException.check, tagged with the name of the function called.
 */
package br.com.jalvalor.pkcs.pkcs11.jcryptoki;

import java.nio.charset.StandardCharsets;

import com.sun.jna.NativeLong;
import com.sun.jna.ptr.NativeLongByReference;

import br.com.jalvalor.pkcs.pkcs11.CryptokiFunctions;
import br.com.jalvalor.pkcs.pkcs11.MechanismFlags;
import br.com.jalvalor.pkcs.pkcs11.MechanismInformation;
import br.com.jalvalor.pkcs.pkcs11.MechanismType;
import br.com.jalvalor.pkcs.pkcs11.TokenFlags;
import br.com.jalvalor.pkcs.pkcs11.TokenInformation;

/**
 * The token in a slot. It keeps a session of its own open, which holds the
 * login and serves the object store.
 */
public class Token {

	/**
	 * CKF_SERIAL_SESSION is set on every session opened, CKF_RW_SESSION only on read-write ones;
	 * CKR_USER_ALREADY_LOGGED_IN is the code login accepts as success.
	 */
	private static final long CKF_RW_SESSION = 0x2, CKF_SERIAL_SESSION = 0x4, CKU_USER = 1,
			CKR_USER_ALREADY_LOGGED_IN = 0x100;

	private final Slot slot;
	final PKCS11Library lib;
	private final CryptokiFunctions functions;
	private Session session;
	private final ObjectStore objectStore;

	Token(Slot slot) {
		this.slot = slot;
		this.lib = slot.getLib().lib;
		this.functions = new Functions(lib);
		this.objectStore = new ObjectStore(this);
	}

	private NativeLong slotId() {
		return new NativeLong(slot.getSlotId().getId());
	}

	public Slot getSlot() {
		return slot;
	}

	public CryptokiFunctions getFunctions() {
		return functions;
	}

	public ObjectStore getObjectStore() {
		return objectStore;
	}

	/**
	 * the token's own session, opened the first time.
	 */
	synchronized OpenSession session() throws CryptokiException {
		if (session == null)
			session = openSession(true);
		// Session.getHandle returns the OpenSession it was built with, so the cast holds; nothing
		// in this class closes the cached session.
		return (OpenSession) session.getHandle();
	}

	public Session openSession(boolean readWrite) throws CryptokiException {
		NativeLongByReference handle = new NativeLongByReference();
		// Example: readWrite true gives 0x4 | 0x2 = 0x6, false gives 0x4.
		long flags = CKF_SERIAL_SESSION | (readWrite ? CKF_RW_SESSION : 0);
		CryptokiException.check(lib.C_OpenSession(slotId(), new NativeLong(flags), null, null, handle).longValue(),
				"C_OpenSession");
		return new Session(new OpenSession(lib, handle.getValue().longValue()));
	}

	/**
	 * logs the user in with the PIN given, for every session of the
	 * application.
	 */
	public void login(char[] pin) throws CryptokiException {
		byte[] bytes = new String(pin).getBytes(StandardCharsets.UTF_8);
		long rv = lib.C_Login(new NativeLong(session().getValue()), new NativeLong(CKU_USER), bytes,
				new NativeLong(bytes.length)).longValue();
		// A user already logged in, for example by an earlier call, is not an error; any other
		// code goes to check.
		if (rv != CKR_USER_ALREADY_LOGGED_IN)
			CryptokiException.check(rv, "C_Login");
	}

	public MechanismSet getMechanisms() throws CryptokiException {
		NativeLongByReference count = new NativeLongByReference(new NativeLong(0));
		// Two-call pattern: the first call with a null list only fills count, the second fills a
		// list of that size; with a count of zero the second call is skipped and an empty set
		// results.
		CryptokiException.check(lib.C_GetMechanismList(slotId(), null, count).longValue(), "C_GetMechanismList");
		NativeLong[] list = new NativeLong[(int) count.getValue().longValue()];
		if (list.length > 0)
			CryptokiException.check(lib.C_GetMechanismList(slotId(), list, count).longValue(), "C_GetMechanismList");
		// Sized from count as the second call left it, e.g. three mechanisms give codes of length
		// 3 copied from list.
		long[] codes = new long[(int) count.getValue().longValue()];
		for (int i = 0; i < codes.length; i++)
			codes[i] = list[i].longValue();
		return new MechanismSet(codes);
	}

	public MechanismInformation getMechanismInfo(MechanismType mechanism) throws CryptokiException {
		PKCS11Library.CK_MECHANISM_INFO info = new PKCS11Library.CK_MECHANISM_INFO();
		CryptokiException.check(lib.C_GetMechanismInfo(slotId(), new NativeLong(mechanism.getType()), info).longValue(),
				"C_GetMechanismInfo(" + mechanism + ")");
		return new MechanismInformation((int) info.minKeySize.longValue(), (int) info.maxKeySize.longValue(),
				new MechanismFlags(info.flags.longValue()));
	}

	private static String text(byte[] padded) {
		// Token info fields are fixed-length and blank-padded, so trim leaves just the text, e.g.
		// a label "Card" followed by 28 spaces becomes "Card".
		return new String(padded, StandardCharsets.UTF_8).trim();
	}

	public TokenInformation getInfo() throws CryptokiException {
		PKCS11Library.CK_TOKEN_INFO info = new PKCS11Library.CK_TOKEN_INFO();
		CryptokiException.check(lib.C_GetTokenInfo(slotId(), info).longValue(), "C_GetTokenInfo");
		return new TokenInformation(text(info.label), text(info.manufacturerID), text(info.model), text(info.serialNumber),
				new TokenFlags(info.flags.longValue()));
	}

	public String toString() {
		return "[Token in " + slot + "]";
	}
}
