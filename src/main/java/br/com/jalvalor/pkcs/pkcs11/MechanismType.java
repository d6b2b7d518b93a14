/*
 * Names PKCS #11 mechanism codes: a MechanismType is just a CKM_ number, with equality and hash
 * taken from it, and the named constants fill a static code-to-name table that toString consults.
 * Any code can be wrapped through the public constructor; it then prints with the table's name
 * when one exists, or otherwise as "CKM 0x" plus hex digits. Where two constants share a code they
 * are equal, and the one declared first supplies the printed name.
 */
package br.com.jalvalor.pkcs.pkcs11;

import java.util.HashMap;
import java.util.Map;

/**
 * A PKCS #11 mechanism (CKM_*): the constants carry the standard codes.
 */
public class MechanismType {

	/**
	 * Must stay above every constant: static fields are initialized in textual order, so otherwise
	 * the constants' constructor would meet a null map and class loading would fail. Raw types,
	 * keyed by Long code, holding String names.
	 */
	private static final Map names = new HashMap();

	/** stands for every mechanism, in a MechanismSet. */
	public static final MechanismType ALL_MECHANISMS = new MechanismType(-1L, "ALL_MECHANISMS");
	/**
	 * RSA codes are 0x0, 0x1 and 0x3, then the digest-prefixed ones at 0x4 to 0x6 and 0x40 to
	 * 0x42; 0x2 has no constant, so new MechanismType(2) prints "CKM 0x2".
	 */
	public static final MechanismType RSA_PKCS_KEY_PAIR_GEN = new MechanismType(0x0L, "RSA_PKCS_KEY_PAIR_GEN");
	public static final MechanismType RSA_PKCS = new MechanismType(0x1L, "RSA_PKCS");
	public static final MechanismType RSA_X_509 = new MechanismType(0x3L, "RSA_X_509");
	public static final MechanismType MD2_RSA_PKCS = new MechanismType(0x4L, "MD2_RSA_PKCS");
	public static final MechanismType MD5_RSA_PKCS = new MechanismType(0x5L, "MD5_RSA_PKCS");
	public static final MechanismType SHA1_RSA_PKCS = new MechanismType(0x6L, "SHA1_RSA_PKCS");
	public static final MechanismType SHA256_RSA_PKCS = new MechanismType(0x40L, "SHA256_RSA_PKCS");
	public static final MechanismType SHA384_RSA_PKCS = new MechanismType(0x41L, "SHA384_RSA_PKCS");
	public static final MechanismType SHA512_RSA_PKCS = new MechanismType(0x42L, "SHA512_RSA_PKCS");
	/**
	 * Block-cipher families share one layout: KEY_GEN at a base code, then ECB, CBC, MAC,
	 * MAC_GENERAL and CBC_PAD at base+1 to base+5; RC2 starts at 0x100.
	 */
	public static final MechanismType RC2_KEY_GEN = new MechanismType(0x100L, "RC2_KEY_GEN");
	public static final MechanismType RC2_ECB = new MechanismType(0x101L, "RC2_ECB");
	public static final MechanismType RC2_CBC = new MechanismType(0x102L, "RC2_CBC");
	public static final MechanismType RC2_MAC = new MechanismType(0x103L, "RC2_MAC");
	public static final MechanismType RC2_MAC_GENERAL = new MechanismType(0x104L, "RC2_MAC_GENERAL");
	public static final MechanismType RC2_CBC_PAD = new MechanismType(0x105L, "RC2_CBC_PAD");
	/**
	 * DES uses the same layout from 0x120, so DES_CBC_PAD is 0x120 + 5 = 0x125.
	 */
	public static final MechanismType DES_KEY_GEN = new MechanismType(0x120L, "DES_KEY_GEN");
	public static final MechanismType DES_ECB = new MechanismType(0x121L, "DES_ECB");
	public static final MechanismType DES_CBC = new MechanismType(0x122L, "DES_CBC");
	public static final MechanismType DES_MAC = new MechanismType(0x123L, "DES_MAC");
	public static final MechanismType DES_MAC_GENERAL = new MechanismType(0x124L, "DES_MAC_GENERAL");
	public static final MechanismType DES_CBC_PAD = new MechanismType(0x125L, "DES_CBC_PAD");
	/**
	 * DES3 starts at 0x131, not 0x130, and runs to 0x136.
	 */
	public static final MechanismType DES3_KEY_GEN = new MechanismType(0x131L, "DES3_KEY_GEN");
	public static final MechanismType DES3_ECB = new MechanismType(0x132L, "DES3_ECB");
	public static final MechanismType DES3_CBC = new MechanismType(0x133L, "DES3_CBC");
	public static final MechanismType DES3_MAC = new MechanismType(0x134L, "DES3_MAC");
	public static final MechanismType DES3_MAC_GENERAL = new MechanismType(0x135L, "DES3_MAC_GENERAL");
	public static final MechanismType DES3_CBC_PAD = new MechanismType(0x136L, "DES3_CBC_PAD");
	/**
	 * CDMF follows the layout from 0x140.
	 */
	public static final MechanismType CDMF_KEY_GEN = new MechanismType(0x140L, "CDMF_KEY_GEN");
	public static final MechanismType CDMF_ECB = new MechanismType(0x141L, "CDMF_ECB");
	public static final MechanismType CDMF_CBC = new MechanismType(0x142L, "CDMF_CBC");
	public static final MechanismType CDMF_MAC = new MechanismType(0x143L, "CDMF_MAC");
	public static final MechanismType CDMF_MAC_GENERAL = new MechanismType(0x144L, "CDMF_MAC_GENERAL");
	public static final MechanismType CDMF_CBC_PAD = new MechanismType(0x145L, "CDMF_CBC_PAD");
	/**
	 * Digest families use a base, base+1 for HMAC and base+2 for HMAC_GENERAL, with bases 0x10
	 * apart from 0x200 to 0x270; the RIPEMD bases 0x230 and 0x240 sit between SHA_1 and SHA256.
	 */
	public static final MechanismType MD2 = new MechanismType(0x200L, "MD2");
	public static final MechanismType MD2_HMAC = new MechanismType(0x201L, "MD2_HMAC");
	public static final MechanismType MD2_HMAC_GENERAL = new MechanismType(0x202L, "MD2_HMAC_GENERAL");
	public static final MechanismType MD5 = new MechanismType(0x210L, "MD5");
	public static final MechanismType MD5_HMAC = new MechanismType(0x211L, "MD5_HMAC");
	public static final MechanismType MD5_HMAC_GENERAL = new MechanismType(0x212L, "MD5_HMAC_GENERAL");
	/**
	 * SHA_1 prints as "SHA_1" because toString returns the string given to the constructor.
	 */
	public static final MechanismType SHA_1 = new MechanismType(0x220L, "SHA_1");
	public static final MechanismType SHA_1_HMAC = new MechanismType(0x221L, "SHA_1_HMAC");
	public static final MechanismType SHA_1_HMAC_GENERAL = new MechanismType(0x222L, "SHA_1_HMAC_GENERAL");
	public static final MechanismType RIPEMD128 = new MechanismType(0x230L, "RIPEMD128");
	public static final MechanismType RIPEMD128_HMAC = new MechanismType(0x231L, "RIPEMD128_HMAC");
	public static final MechanismType RIPEMD128_HMAC_GENERAL = new MechanismType(0x232L, "RIPEMD128_HMAC_GENERAL");
	public static final MechanismType RIPEMD160 = new MechanismType(0x240L, "RIPEMD160");
	public static final MechanismType RIPEMD160_HMAC = new MechanismType(0x241L, "RIPEMD160_HMAC");
	public static final MechanismType RIPEMD160_HMAC_GENERAL = new MechanismType(0x242L, "RIPEMD160_HMAC_GENERAL");
	/**
	 * SHA256 at 0x250 is a different code from SHA256_RSA_PKCS at 0x40, so the two are not equal.
	 */
	public static final MechanismType SHA256 = new MechanismType(0x250L, "SHA256");
	public static final MechanismType SHA256_HMAC = new MechanismType(0x251L, "SHA256_HMAC");
	public static final MechanismType SHA256_HMAC_GENERAL = new MechanismType(0x252L, "SHA256_HMAC_GENERAL");
	public static final MechanismType SHA384 = new MechanismType(0x260L, "SHA384");
	public static final MechanismType SHA384_HMAC = new MechanismType(0x261L, "SHA384_HMAC");
	public static final MechanismType SHA384_HMAC_GENERAL = new MechanismType(0x262L, "SHA384_HMAC_GENERAL");
	public static final MechanismType SHA512 = new MechanismType(0x270L, "SHA512");
	public static final MechanismType SHA512_HMAC = new MechanismType(0x271L, "SHA512_HMAC");
	public static final MechanismType SHA512_HMAC_GENERAL = new MechanismType(0x272L, "SHA512_HMAC_GENERAL");
	/**
	 * CAST at 0x300 and CAST3 at 0x310 keep the six-code block-cipher layout.
	 */
	public static final MechanismType CAST_KEY_GEN = new MechanismType(0x300L, "CAST_KEY_GEN");
	public static final MechanismType CAST_ECB = new MechanismType(0x301L, "CAST_ECB");
	public static final MechanismType CAST_CBC = new MechanismType(0x302L, "CAST_CBC");
	public static final MechanismType CAST_MAC = new MechanismType(0x303L, "CAST_MAC");
	public static final MechanismType CAST_MAC_GENERAL = new MechanismType(0x304L, "CAST_MAC_GENERAL");
	public static final MechanismType CAST_CBC_PAD = new MechanismType(0x305L, "CAST_CBC_PAD");
	public static final MechanismType CAST3_KEY_GEN = new MechanismType(0x310L, "CAST3_KEY_GEN");
	public static final MechanismType CAST3_ECB = new MechanismType(0x311L, "CAST3_ECB");
	public static final MechanismType CAST3_CBC = new MechanismType(0x312L, "CAST3_CBC");
	public static final MechanismType CAST3_MAC = new MechanismType(0x313L, "CAST3_MAC");
	public static final MechanismType CAST3_MAC_GENERAL = new MechanismType(0x314L, "CAST3_MAC_GENERAL");
	public static final MechanismType CAST3_CBC_PAD = new MechanismType(0x315L, "CAST3_CBC_PAD");
	/**
	 * The CAST5 and CAST128 constants share codes 0x320, 0x321, 0x322 and 0x325; only the CAST5
	 * one, declared first, enters the name table.
	 */
	public static final MechanismType CAST5_KEY_GEN = new MechanismType(0x320L, "CAST5_KEY_GEN");
	/**
	 * Equal to CAST5_KEY_GEN, and prints as "CAST5_KEY_GEN" because the constructor skips a code
	 * that already has a name.
	 */
	public static final MechanismType CAST128_KEY_GEN = new MechanismType(0x320L, "CAST128_KEY_GEN");
	public static final MechanismType CAST5_ECB = new MechanismType(0x321L, "CAST5_ECB");
	public static final MechanismType CAST128_ECB = new MechanismType(0x321L, "CAST128_ECB");
	public static final MechanismType CAST5_CBC = new MechanismType(0x322L, "CAST5_CBC");
	public static final MechanismType CAST128_CBC = new MechanismType(0x322L, "CAST128_CBC");
	/**
	 * No CAST5 constant exists at 0x323 or 0x324, so these two keep their CAST128 names in
	 * toString.
	 */
	public static final MechanismType CAST128_MAC = new MechanismType(0x323L, "CAST128_MAC");
	public static final MechanismType CAST128_MAC_GENERAL = new MechanismType(0x324L, "CAST128_MAC_GENERAL");
	public static final MechanismType CAST5_CBC_PAD = new MechanismType(0x325L, "CAST5_CBC_PAD");
	/**
	 * A set holding both CAST5_CBC_PAD and CAST128_CBC_PAD keeps one entry, since equals and
	 * hashCode see the same code.
	 */
	public static final MechanismType CAST128_CBC_PAD = new MechanismType(0x325L, "CAST128_CBC_PAD");
	/**
	 * RC5 from 0x330 and IDEA from 0x340 repeat the block-cipher layout.
	 */
	public static final MechanismType RC5_KEY_GEN = new MechanismType(0x330L, "RC5_KEY_GEN");
	public static final MechanismType RC5_ECB = new MechanismType(0x331L, "RC5_ECB");
	public static final MechanismType RC5_CBC = new MechanismType(0x332L, "RC5_CBC");
	public static final MechanismType RC5_MAC = new MechanismType(0x333L, "RC5_MAC");
	public static final MechanismType RC5_MAC_GENERAL = new MechanismType(0x334L, "RC5_MAC_GENERAL");
	public static final MechanismType RC5_CBC_PAD = new MechanismType(0x335L, "RC5_CBC_PAD");
	public static final MechanismType IDEA_KEY_GEN = new MechanismType(0x340L, "IDEA_KEY_GEN");
	public static final MechanismType IDEA_ECB = new MechanismType(0x341L, "IDEA_ECB");
	public static final MechanismType IDEA_CBC = new MechanismType(0x342L, "IDEA_CBC");
	public static final MechanismType IDEA_MAC = new MechanismType(0x343L, "IDEA_MAC");
	public static final MechanismType IDEA_MAC_GENERAL = new MechanismType(0x344L, "IDEA_MAC_GENERAL");
	public static final MechanismType IDEA_CBC_PAD = new MechanismType(0x345L, "IDEA_CBC_PAD");
	/**
	 * GENERIC_SECRET_KEY_GEN and the two SSL3 MACs stand alone, outside any family layout.
	 */
	public static final MechanismType GENERIC_SECRET_KEY_GEN = new MechanismType(0x350L, "GENERIC_SECRET_KEY_GEN");
	public static final MechanismType SSL3_MD5_MAC = new MechanismType(0x380L, "SSL3_MD5_MAC");
	public static final MechanismType SSL3_SHA1_MAC = new MechanismType(0x381L, "SSL3_SHA1_MAC");
	/**
	 * AES uses the block-cipher layout from 0x1080, so AES_CBC is 0x1082.
	 */
	public static final MechanismType AES_KEY_GEN = new MechanismType(0x1080L, "AES_KEY_GEN");
	public static final MechanismType AES_ECB = new MechanismType(0x1081L, "AES_ECB");
	public static final MechanismType AES_CBC = new MechanismType(0x1082L, "AES_CBC");
	public static final MechanismType AES_MAC = new MechanismType(0x1083L, "AES_MAC");
	public static final MechanismType AES_MAC_GENERAL = new MechanismType(0x1084L, "AES_MAC_GENERAL");
	public static final MechanismType AES_CBC_PAD = new MechanismType(0x1085L, "AES_CBC_PAD");

	/**
	 * The raw CKM_ code and the only state, so instances are immutable values.
	 */
	private final long type;

	/**
	 * Builds a value for any code without touching the name table; new MechanismType(0x1082)
	 * equals AES_CBC and prints "AES_CBC".
	 */
	public MechanismType(long type) {
		this.type = type;
	}

	/**
	 * Only the constants above call this, during class initialization, so the table is written
	 * only then.
	 */
	private MechanismType(long type, String name) {
		this(type);
		// The first declaration wins for a shared code; a later alias neither replaces the name
		// nor adds an entry.
		if (!names.containsKey(Long.valueOf(type)))
			names.put(Long.valueOf(type), name);
	}

	public long getType() {
		return type;
	}

	/**
	 * Compares codes only; the name plays no part, so CAST128_ECB.equals(CAST5_ECB) is true.
	 */
	public boolean equals(Object other) {
		return other instanceof MechanismType && ((MechanismType) other).type == type;
	}

	public int hashCode() {
		return Long.hashCode(type);
	}

	/**
	 * Example: ALL_MECHANISMS prints "ALL_MECHANISMS", and an unnamed code such as 0x9000 prints
	 * "CKM 0x9000".
	 */
	public String toString() {
		String name = (String) names.get(Long.valueOf(type));
		return name != null ? name : "CKM 0x" + Long.toHexString(type);
	}
}
