/*
 * Wraps a CKK_ key code, given either as a number or looked up from a Java algorithm name, and
 * turns it back into that name through KeyTypeMap. Equality and hash use the code alone, so a
 * constant and a value built from the same number are interchangeable.
 */
package br.com.jalvalor.pkcs.pkcs11;

import java.security.NoSuchAlgorithmException;

import br.com.jalvalor.pkcs.pkcs11.provider.KeyTypeMap;
import br.com.jalvalor.pkcs.pkcs11.provider.KeyTypeMapException;

/**
 * The algorithm of a PKCS #11 key (CKK_*); its Java name comes from KeyTypeMap.
 */
public class KeyAlgType {

	public static final KeyAlgType TYPE_RSA = new KeyAlgType(0x0L);
	public static final KeyAlgType TYPE_RC2 = new KeyAlgType(0x11L);
	public static final KeyAlgType TYPE_DES = new KeyAlgType(0x13L);
	public static final KeyAlgType TYPE_DES3 = new KeyAlgType(0x15L);
	public static final KeyAlgType TYPE_CAST = new KeyAlgType(0x16L);
	public static final KeyAlgType TYPE_CAST3 = new KeyAlgType(0x17L);
	public static final KeyAlgType TYPE_CAST5 = new KeyAlgType(0x18L);
	/**
	 * Shares code 0x18 with TYPE_CAST5, so the two constants are equal.
	 */
	public static final KeyAlgType TYPE_CAST128 = new KeyAlgType(0x18L);
	public static final KeyAlgType TYPE_RC5 = new KeyAlgType(0x19L);
	public static final KeyAlgType TYPE_IDEA = new KeyAlgType(0x1aL);
	public static final KeyAlgType TYPE_CDMF = new KeyAlgType(0x1eL);
	public static final KeyAlgType TYPE_AES = new KeyAlgType(0x1fL);

	private final long code;

	public KeyAlgType(long code) {
		this.code = code;
	}

	/**
	 * the key algorithm of a Java algorithm name.
	 */
	public KeyAlgType(String javaName) throws NoSuchAlgorithmException {
		try {
			this.code = KeyTypeMap.fromName(javaName);
		} catch (KeyTypeMapException e) {
			// A failed lookup surfaces as the JCA's NoSuchAlgorithmException, with the map's
			// message kept.
			throw new NoSuchAlgorithmException(e.getMessage());
		}
	}

	public long getCode() {
		return code;
	}

	/**
	 * returns the Java algorithm name, or null when the code is unknown.
	 */
	public String getJavaName() {
		try {
			return KeyTypeMap.fromAlgType(code);
		} catch (KeyTypeMapException e) {
			// Lets toString print a code that KeyTypeMap does not know, instead of failing.
			return null;
		}
	}

	public boolean equals(Object other) {
		return other instanceof KeyAlgType && ((KeyAlgType) other).code == code;
	}

	public int hashCode() {
		return Long.hashCode(code);
	}

	public String toString() {
		// Example: TYPE_AES prints as "CKK 0x1f (" followed by the name KeyTypeMap gives, or null,
		// and ")".
		return "CKK 0x" + Long.toHexString(code) + " (" + getJavaName() + ")";
	}
}
