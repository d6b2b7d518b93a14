package br.com.jalvalor.pkcs.pkcs11.jcryptoki;

import com.sun.jna.NativeLong;

/**
 * A slot of a PKCS #11 module, which may hold a token.
 */
public class Slot {

	private static final long CKF_TOKEN_PRESENT = 0x1;

	private final Cryptoki lib;
	private final SlotId slotId;
	private Token token;

	Slot(Cryptoki lib, long id) {
		this.lib = lib;
		this.slotId = new SlotId(id);
	}

	public Cryptoki getLib() {
		return lib;
	}

	public SlotId getSlotId() {
		return slotId;
	}

	/**
	 * returns the token in the slot, the same object each time.
	 */
	public synchronized Token getToken() throws TokenNotPresentException, CryptokiException {
		if (!isTokenPresent())
			throw new TokenNotPresentException("No token in slot " + slotId);
		if (token == null)
			token = new Token(this);
		return token;
	}

	public boolean isTokenPresent() {
		PKCS11Library.CK_SLOT_INFO info = new PKCS11Library.CK_SLOT_INFO();
		long rv = lib.lib.C_GetSlotInfo(new NativeLong(slotId.getId()), info).longValue();
		return rv == 0 && (info.flags.longValue() & CKF_TOKEN_PRESENT) != 0;
	}

	public String toString() {
		return "[Slot " + slotId + " of " + lib.getLibName() + "]";
	}
}
