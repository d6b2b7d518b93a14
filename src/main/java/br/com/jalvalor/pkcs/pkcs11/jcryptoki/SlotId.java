package br.com.jalvalor.pkcs.pkcs11.jcryptoki;

/**
 * The identifier of a slot (CK_SLOT_ID).
 */
public class SlotId {

	private final long id;

	SlotId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public String toString() {
		return String.valueOf(id);
	}
}
