/*
 * Holds the key size range and flags a token reports for one mechanism; minKeySize is read only by
 * toString, e.g. "[MechanismInformation keys 512..4096 flags 0x800]".
 */
package br.com.jalvalor.pkcs.pkcs11;

/**
 * What a PKCS #11 token tells of one of its mechanisms (CK_MECHANISM_INFO).
 */
public class MechanismInformation {

	private final int minKeySize;
	private final int maxKeySize;
	private final MechanismFlags flags;

	public MechanismInformation(int minKeySize, int maxKeySize, MechanismFlags flags) {
		this.minKeySize = minKeySize;
		this.maxKeySize = maxKeySize;
		this.flags = flags;
	}

	public int getMaxKeySize() {
		return maxKeySize;
	}

	/**
	 * Returns the stored flags object itself.
	 */
	public MechanismFlags getFlags() {
		return flags;
	}

	public String toString() {
		return "[MechanismInformation keys " + minKeySize + ".." + maxKeySize + " flags " + flags + "]";
	}
}
