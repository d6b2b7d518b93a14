package br.com.jalvalor.pkcs.pkcs11;

/**
 * The handle of a PKCS #11 object (CK_OBJECT_HANDLE). The handle of an object
 * made in a session holds that session, so that the object lives as long as
 * the handle.
 */
public class Handle {

	private final long value;
	private final SessionHandle session;

	public Handle(long value, SessionHandle session) {
		this.value = value;
		this.session = session;
	}

	public long getValue() {
		return value;
	}

	public boolean equals(Object other) {
		return other instanceof Handle && ((Handle) other).value == value;
	}

	public int hashCode() {
		return Long.hashCode(value);
	}

	public String toString() {
		return "[Handle " + value + "]";
	}
}
