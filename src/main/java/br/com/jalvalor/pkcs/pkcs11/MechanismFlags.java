package br.com.jalvalor.pkcs.pkcs11;

/**
 * The flags of a PKCS #11 mechanism (CK_MECHANISM_INFO.flags).
 */
public class MechanismFlags {

	private final long flags;

	public MechanismFlags(long flags) {
		this.flags = flags;
	}

	/**
	 * CKF_SIGN: the mechanism can sign.
	 */
	public boolean canSign() {
		return (flags & 0x800L) != 0;
	}

	public String toString() {
		return "0x" + Long.toHexString(flags);
	}
}
