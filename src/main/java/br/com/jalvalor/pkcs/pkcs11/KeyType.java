/*
 * Three fixed key kinds, each a CKO_ class code with a display name; the private constructor keeps
 * the set closed, and equality compares only the code.
 */
package br.com.jalvalor.pkcs.pkcs11;

/**
 * Public, private or secret key; getType() gives the class code (CKO_*).
 */
public class KeyType {

	public static final KeyType PUBLIC = new KeyType(2, "PUBLIC");
	public static final KeyType PRIVATE = new KeyType(3, "PRIVATE");
	public static final KeyType SECRET = new KeyType(4, "SECRET");

	private final int type;
	private final String name;

	private KeyType(int type, String name) {
		this.type = type;
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public boolean equals(Object other) {
		return other instanceof KeyType && ((KeyType) other).type == type;
	}

	public int hashCode() {
		// The code itself, 2 to 4, serves as the hash.
		return type;
	}

	public String toString() {
		return name;
	}
}
