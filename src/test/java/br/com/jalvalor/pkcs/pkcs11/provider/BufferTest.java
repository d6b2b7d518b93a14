/*
 * Exercises the PKCS#11 provider's software buffer parts with no token involved: DataBlockBuffer
 * with PKCSPadStrategy, the PKCS#1 type 2 encoder and decoder, and the RC2 and RC5 MAC parameter
 * encoders. Padding output is compared with what SunJCE's DES/ECB/PKCS5Padding adds. Parameter
 * bytes are compared with the same LocalEncoder's encodeULong output. No provider is registered
 * and License is not stubbed here.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import static org.junit.jupiter.api.Assertions.*;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

import br.com.jalvalor.pkcs.pkcs11.LocalEncoder;
import br.com.jalvalor.pkcs.pkcs11.MechanismType;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.ByteBufferRef;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataBlockBuffer;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS1DecDataTransformStrategy;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS1EncDataTransformStrategy;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCSPadStrategy;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.ResultBuffer;

/**
 * The data chains' buffers and paddings, in software.
 */
public class BufferTest {

	/**
	 * Feeds data in slices of at most chunk bytes, flushes, and returns everything the
	 * ResultBuffer collected; 21 bytes with chunk 8, for example, go in as 8, 8 and 5. With pad
	 * true padding is added, with false it is stripped.
	 */
	private static byte[] through(boolean pad, byte[] data, int chunk) throws Exception {
		ResultBuffer result = new ResultBuffer();
		DataBlockBuffer buffer = new DataBlockBuffer(8, new PKCSPadStrategy(), pad, result);
		for (int off = 0; off < data.length; off += chunk)
			buffer.consume(new ByteBufferRef(data, off, Math.min(chunk, data.length - off)));
		buffer.flush();
		return result.getRest();
	}

	@Test
	void paddingAddedAndRemovedAtBlockBoundaries() throws Exception {
		// PKCS#5 padding as SunJCE adds it, with DES/ECB to read it back
		Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
		// Encrypting with PKCS5Padding and decrypting with NoPadding under the same key cancels
		// the cipher, leaving only the padded plaintext: 0 and 5 bytes become 8, 8 becomes 16, 16
		// becomes 24, and 21 becomes 24.
		des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(new byte[8], "DES"));
		Cipher sun = Cipher.getInstance("DES/ECB/PKCS5Padding");
		sun.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[8], "DES"));
		for (int len : new int[] { 0, 5, 8, 16, 21 }) {
			// The 21-byte text cut to len bytes.
			byte[] data = Arrays.copyOf("twenty-one octets....".getBytes(), len);
			byte[] padded = des.doFinal(sun.doFinal(data));
			// Chunks smaller than, equal to and larger than the block reach each boundary case the
			// buffer has to handle.
			for (int chunk : new int[] { 1, 8, 16, 32 }) {
				assertArrayEquals(padded, through(true, data, chunk), "pad " + len + "/" + chunk);
				assertArrayEquals(data, through(false, padded, chunk), "unpad " + len + "/" + chunk);
			}
		}
	}

	@Test
	void pkcs1Type2PaddingEncodedAndDecoded() throws Exception {
		byte[] msg = "a session key".getBytes();
		// For k = 64 and this 13-byte message, the block is 00 02, then 48 nonzero random bytes, a
		// 00 separator at index 50, and the message; the loop checks indices 2 to 49.
		ByteBufferRef block = new PKCS1EncDataTransformStrategy(PKCS1EncDataTransformStrategy.BLOCK_TYPE_02, 64,
				new SecureRandom()).transform(new ByteBufferRef(msg));
		byte[] b = block.extractContents();
		assertEquals(64, b.length);
		assertEquals(0, b[0]);
		assertEquals(2, b[1]);
		for (int i = 2; i < 64 - msg.length - 1; i++)
			assertNotEquals(0, b[i]);
		assertArrayEquals(msg, new PKCS1DecDataTransformStrategy(PKCS1DecDataTransformStrategy.BLOCK_TYPE_02)
				.transform(new ByteBufferRef(b)).extractContents());
		// With the block type byte changed to 1, the type 2 decoder must fail.
		b[1] = 1;
		assertThrows(Exception.class, () -> new PKCS1DecDataTransformStrategy(2).transform(new ByteBufferRef(b)));
		// the longest message, k-11 bytes, leaves the shortest padding string: eight bytes
		byte[] longest = Arrays.copyOf(msg, 64 - 11);
		// 53 bytes, 64 minus 11, is the longest message that fits.
		ByteBufferRef full = new PKCS1EncDataTransformStrategy(2, 64, new SecureRandom()).transform(new ByteBufferRef(longest));
		assertArrayEquals(longest, new PKCS1DecDataTransformStrategy(2).transform(full).extractContents());
	}

	@Test
	void macParametersAsCkUlongs() {
		// Expected bytes come from the same encoder's encodeULong, so the checks hold whatever
		// byte layout that encoder uses.
		LocalEncoder enc = new LocalEncoder(8);
		byte[] rc2 = new RC2MacParamEncoder().encodeMacParams(enc, MechanismType.RC2_MAC_GENERAL,
				new RC2MacParameterSpec(40, 4), 4);
		assertArrayEquals(concat(enc.encodeULong(40), enc.encodeULong(4)), rc2);
		byte[] rc5 = new RC5MacParamEncoder().encodeMacParams(enc, MechanismType.RC5_MAC_GENERAL,
				new RC5MacParameterSpec(4, 12, 6), 6);
		assertArrayEquals(concat(concat(enc.encodeULong(4), enc.encodeULong(12)), enc.encodeULong(6)), rc5);
		// An encoder built with 4 gives eight bytes in all for the two RC2 values.
		assertEquals(8, new RC2MacParamEncoder().encodeMacParams(new LocalEncoder(4), MechanismType.RC2_MAC_GENERAL,
				new RC2MacParameterSpec(40, 4), 4).length);
	}

	/**
	 * Joins a and b into a new array; 8 and 8 bytes, for example, give 16, with b starting at
	 * index 8.
	 */
	private static byte[] concat(byte[] a, byte[] b) {
		byte[] res = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, res, a.length, b.length);
		return res;
	}
}
