/*
 * Derives a key of dkLen bytes from a password and salt with a Mac keyed by the password. The
 * output is made of MAC-sized blocks, each produced by F from the salt plus a big-endian block
 * index, iterated and XOR-accumulated. Blocks are filled in index order, and only the last one may
 * be cut short.
 */
package br.com.jalvalor.j128.pbe;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PBKDF2 {
	public static byte[] generateKey(Mac mac, byte[] password, byte[] salt, int iterationCount, int dkLen) throws GeneralSecurityException {
		// The block count is dkLen divided by the MAC length, rounded up. For example, with a
		// 20-byte MAC, dkLen 24 gives one block with remainder 4, so two blocks are used.
		int length = dkLen / mac.getMacLength();
		int remainder = dkLen % mac.getMacLength();
		if (remainder != 0)
			length++;
		SecretKeySpec sks = new SecretKeySpec(password, mac.getAlgorithm());
		mac.init(sks);
		byte[] derivedKey = new byte[dkLen]; 
		// Every block except the last is copied whole at offset (index-1) times the MAC length. In
		// the 24-byte example, block 1 fills bytes 0 to 19.
		for (int index = 1 ; index < length ; index++) {
			byte[] t = F(password, salt, iterationCount, index, mac);
			System.arraycopy(t, 0, derivedKey, (index - 1) * mac.getMacLength(), t.length);
		}
		byte[] t = F(password, salt, iterationCount, length, mac);
		// The last block supplies only the remainder bytes, or a full block when dkLen divides
		// evenly. In the example, block 2 gives 4 bytes at offset 20. A dkLen of 0 leaves the
		// block count at 0, so the offset becomes negative and System.arraycopy throws.
		System.arraycopy(t, 0, derivedKey, (length - 1) * mac.getMacLength(), remainder == 0 ? mac.getMacLength() : remainder);
		return derivedKey;
	}
	private static void sumXOR(byte[] acum, byte[] u) {
		// XORs u into acum in place. u must be at least as long as acum.
		for (int i = 0 ; i < acum.length ; i++)
			acum[i] ^= u[i];
	}
	private static byte[] F(byte[] password, byte[] salt, int iterationCount, int blockIndex, Mac mac) {
		// The first MAC input is the salt followed by the block index as four big-endian bytes.
		// For example, index 2 appends 00 00 00 02.
		byte[] block = new byte[salt.length + 4];
		System.arraycopy(salt, 0, block, 0, salt.length);
		block[block.length - 4] = (byte)((blockIndex >> 24) & 0xff);
		block[block.length - 3] = (byte)((blockIndex >> 16) & 0xff);
		block[block.length - 2] = (byte)((blockIndex >> 8) & 0xff);
		block[block.length - 1] = (byte)(blockIndex & 0xff);
		byte[] acum = new byte[mac.getMacLength()];
		// Each round MACs the previous output and XORs it into the accumulator. Calling reset
		// after doFinal keeps the next round starting from fresh MAC state.
		for (int i = 1 ; i <= iterationCount ; i++) {
			block = mac.doFinal(block);
			mac.reset();
			sumXOR(acum, block);
		}
		return acum;
	}
}
