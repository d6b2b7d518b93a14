/*
 * Loads a PKCS #11 module through JNA, initialises it with OS locking, and hands out one Cryptoki
 * per path string from a synchronised static cache. getSlots asks the module for its slot count,
 * then for the slot ids. It maps each id to a Slot cached per instance, so repeated calls return
 * the same Slot objects.
 */
package br.com.jalvalor.pkcs.pkcs11.jcryptoki;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.ptr.NativeLongByReference;

/**
 * A PKCS #11 module, loaded and initialised once for each path.
 */
public class Cryptoki {

	private static final long CKF_OS_LOCKING_OK = 0x2, CKR_CRYPTOKI_ALREADY_INITIALIZED = 0x191;
	private static final Map instances = new HashMap();

	final PKCS11Library lib;
	private final String libName;
	private final Map slots = new HashMap();

	private Cryptoki(String path) throws CryptokiException {
		try {
			lib = Native.load(path, PKCS11Library.class);
		} catch (UnsatisfiedLinkError e) {
			throw new CryptokiException("Cannot load the PKCS #11 module " + path + ": " + e.getMessage());
		}
		libName = new File(path).getName();
		PKCS11Library.CK_C_INITIALIZE_ARGS args = new PKCS11Library.CK_C_INITIALIZE_ARGS();
		args.flags = new NativeLong(CKF_OS_LOCKING_OK);
		// CKR_CRYPTOKI_ALREADY_INITIALIZED is accepted because the cache is keyed by the path
		// text. A second path string naming the same module file creates a new instance whose
		// C_Initialize finds the module already set up.
		long rv = lib.C_Initialize(args).longValue();
		if (rv != CKR_CRYPTOKI_ALREADY_INITIALIZED)
			CryptokiException.check(rv, "C_Initialize");
	}

	/**
	 * returns the module at that path, loading it the first time.
	 */
	public static synchronized Cryptoki getInstance(String path) throws CryptokiException {
		Cryptoki res = (Cryptoki) instances.get(path);
		if (res == null) {
			res = new Cryptoki(path);
			instances.put(path, res);
		}
		return res;
	}

	/**
	 * returns the file name of the module.
	 */
	public String getLibName() {
		return libName;
	}

	/**
	 * returns the slots of the module; with tokenPresent, only those that hold
	 * a token.
	 */
	public Slot[] getSlots(boolean tokenPresent) throws CryptokiException {
		// The first call passes a null array, so the module only writes the slot count. With zero
		// slots the second call is skipped and an empty array is returned.
		NativeLongByReference count = new NativeLongByReference(new NativeLong(0));
		byte present = (byte) (tokenPresent ? 1 : 0);
		CryptokiException.check(lib.C_GetSlotList(present, null, count).longValue(), "C_GetSlotList");
		NativeLong[] ids = new NativeLong[(int) count.getValue().longValue()];
		if (ids.length > 0)
			CryptokiException.check(lib.C_GetSlotList(present, ids, count).longValue(), "C_GetSlotList");
		// Sized from the count left by the second call, which the module may have lowered since
		// the first.
		Slot[] res = new Slot[(int) count.getValue().longValue()];
		synchronized (slots) {
			for (int i = 0; i < res.length; i++) {
				Long id = Long.valueOf(ids[i].longValue());
				res[i] = (Slot) slots.get(id);
				if (res[i] == null) {
					res[i] = new Slot(this, id.longValue());
					slots.put(id, res[i]);
				}
			}
		}
		return res;
	}
}
