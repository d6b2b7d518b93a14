package br.com.jalvalor.pkcs.pkcs11.jcryptoki;

import java.lang.ref.Cleaner;

import com.sun.jna.NativeLong;

import br.com.jalvalor.pkcs.pkcs11.SessionHandle;

/**
 * The handle of an open session, closed in the module when it is no longer
 * referenced: by its Session, or by the handles of the objects made in it.
 */
class OpenSession extends SessionHandle {

	private static final Cleaner CLEANER = Cleaner.create();

	private final Cleaner.Cleanable cleanable;

	/** whether objects were made in the session; they die with it */
	volatile boolean madeObjects;

	OpenSession(final PKCS11Library lib, final long value) {
		super(value);
		cleanable = CLEANER.register(this, () -> lib.C_CloseSession(new NativeLong(value)));
	}

	/**
	 * closes the session in the module now.
	 */
	void closeNow() {
		cleanable.clean();
	}
}
