package br.com.jalvalor.pkcs.pkcs11;

/**
 * The flags of a PKCS #11 token (CK_TOKEN_INFO.flags).
 */
public class TokenFlags {

	private final long flags;

	public TokenFlags(long flags) {
		this.flags = flags;
	}

	/**
	 * CKF_RNG: the token has a random number generator.
	 */
	public boolean hasRandomNumberGenerator() {
		return (flags & 0x1L) != 0;
	}

	public String toString() {
		return "0x" + Long.toHexString(flags);
	}
}
