/*
 * Wraps the module's session number; equal numbers give equal handles with the same hash, so
 * freshly built wrappers work as map keys and compare like the original.
 */
package br.com.jalvalor.pkcs.pkcs11;

/**
 * The handle of a PKCS #11 session (CK_SESSION_HANDLE).
 */
public class SessionHandle {

	private final long value;

	public SessionHandle(long value) {
		this.value = value;
	}

	public long getValue() {
		return value;
	}

	public boolean equals(Object other) {
		return other instanceof SessionHandle && ((SessionHandle) other).value == value;
	}

	public int hashCode() {
		return Long.hashCode(value);
	}

	public String toString() {
		return "[SessionHandle " + value + "]";
	}
}
