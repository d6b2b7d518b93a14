package br.com.jalvalor.misc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.HexFormat;

import org.junit.jupiter.api.Test;

public class BitRotationTest {

	/** IDEA's key schedule: the key of the known-answer vector rotated by 25 bits gives subkeys 9 to 16. */
	@Test
	void ideaKeyRotation() {
		HexFormat hex = HexFormat.of();
		byte[] key = hex.parseHex("00010002000300040005000600070008");
		assertArrayEquals(hex.parseHex("0400060008000a000c000e0010000200"),
				BitRotation.byteArrayLeftRotation(key, 25));
	}
}
