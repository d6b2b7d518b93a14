/*
 * Wraps a CKO_ object class code, with equality and hash by the code; any code can be wrapped, and
 * toString shows it in hex, e.g. PRIVATE_KEY as "CKO 0x3".
 */
package br.com.jalvalor.pkcs.pkcs11;

/**
 * The class of a PKCS #11 object (CKO_*).
 */
public class ObjectClass {

	public static final ObjectClass CERTIFICATE = new ObjectClass(1L);
	/**
	 * Codes 2 to 4 match KeyType's, yet an ObjectClass never equals a KeyType.
	 */
	public static final ObjectClass PUBLIC_KEY = new ObjectClass(2L);
	public static final ObjectClass PRIVATE_KEY = new ObjectClass(3L);
	public static final ObjectClass SECRET_KEY = new ObjectClass(4L);

	private final long classCode;

	public ObjectClass(long classCode) {
		this.classCode = classCode;
	}

	public long getClassCode() {
		return classCode;
	}

	public boolean equals(Object other) {
		return other instanceof ObjectClass && ((ObjectClass) other).classCode == classCode;
	}

	public int hashCode() {
		return Long.hashCode(classCode);
	}

	public String toString() {
		return "CKO 0x" + Long.toHexString(classCode);
	}
}
