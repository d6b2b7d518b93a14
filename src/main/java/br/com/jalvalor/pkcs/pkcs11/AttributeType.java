/*
 * Gives PKCS #11 attribute types as fixed constants, each pairing a numeric code with a printable
 * name. Equality and hashing rest on the code alone, so instances can serve as map or set keys.
 */
package br.com.jalvalor.pkcs.pkcs11;

/**
 * A PKCS #11 attribute type (CKA_*): the constants carry the standard codes.
 */
public class AttributeType {

	/**
	 * Codes are written in hex; the name given here is what toString prints.
	 */
	public static final AttributeType CLASS = new AttributeType(0x0L, "CLASS");
	public static final AttributeType TOKEN = new AttributeType(0x1L, "TOKEN");
	public static final AttributeType PRIVATE = new AttributeType(0x2L, "PRIVATE");
	public static final AttributeType LABEL = new AttributeType(0x3L, "LABEL");
	public static final AttributeType VALUE = new AttributeType(0x11L, "VALUE");
	public static final AttributeType CERTIFICATE_TYPE = new AttributeType(0x80L, "CERTIFICATE_TYPE");
	public static final AttributeType ISSUER = new AttributeType(0x81L, "ISSUER");
	public static final AttributeType SERIAL_NUMBER = new AttributeType(0x82L, "SERIAL_NUMBER");
	public static final AttributeType TRUSTED = new AttributeType(0x86L, "TRUSTED");
	public static final AttributeType KEY_TYPE = new AttributeType(0x100L, "KEY_TYPE");
	public static final AttributeType SUBJECT = new AttributeType(0x101L, "SUBJECT");
	public static final AttributeType ID = new AttributeType(0x102L, "ID");
	public static final AttributeType SENSITIVE = new AttributeType(0x103L, "SENSITIVE");
	public static final AttributeType ENCRYPT = new AttributeType(0x104L, "ENCRYPT");
	public static final AttributeType DECRYPT = new AttributeType(0x105L, "DECRYPT");
	public static final AttributeType WRAP = new AttributeType(0x106L, "WRAP");
	public static final AttributeType UNWRAP = new AttributeType(0x107L, "UNWRAP");
	public static final AttributeType SIGN = new AttributeType(0x108L, "SIGN");
	public static final AttributeType SIGN_RECOVER = new AttributeType(0x109L, "SIGN_RECOVER");
	public static final AttributeType VERIFY = new AttributeType(0x10aL, "VERIFY");
	public static final AttributeType VERIFY_RECOVER = new AttributeType(0x10bL, "VERIFY_RECOVER");
	public static final AttributeType DERIVE = new AttributeType(0x10cL, "DERIVE");
	public static final AttributeType START_DATE = new AttributeType(0x110L, "START_DATE");
	public static final AttributeType END_DATE = new AttributeType(0x111L, "END_DATE");
	public static final AttributeType MODULUS = new AttributeType(0x120L, "MODULUS");
	public static final AttributeType MODULUS_BITS = new AttributeType(0x121L, "MODULUS_BITS");
	public static final AttributeType PUBLIC_EXPONENT = new AttributeType(0x122L, "PUBLIC_EXPONENT");
	public static final AttributeType PRIVATE_EXPONENT = new AttributeType(0x123L, "PRIVATE_EXPONENT");
	public static final AttributeType PRIME_1 = new AttributeType(0x124L, "PRIME_1");
	public static final AttributeType PRIME_2 = new AttributeType(0x125L, "PRIME_2");
	public static final AttributeType EXPONENT_1 = new AttributeType(0x126L, "EXPONENT_1");
	public static final AttributeType EXPONENT_2 = new AttributeType(0x127L, "EXPONENT_2");
	public static final AttributeType COEFFICIENT = new AttributeType(0x128L, "COEFFICIENT");
	public static final AttributeType VALUE_LEN = new AttributeType(0x161L, "VALUE_LEN");
	public static final AttributeType EXTRACTABLE = new AttributeType(0x162L, "EXTRACTABLE");
	public static final AttributeType MODIFIABLE = new AttributeType(0x170L, "MODIFIABLE");

	/**
	 * This is the identity of the type: equals and hashCode read only this field.
	 */
	private final long code;
	private final String name;

	/**
	 * The constructor is private, so the constants above are the only instances; a new type is
	 * added as another constant.
	 */
	private AttributeType(long code, String name) {
		this.code = code;
		this.name = name;
	}

	/**
	 * Returns the code as declared in the constants, for example 0x102 for ID.
	 */
	public long getCode() {
		return code;
	}

	/**
	 * Compares codes only, so two types with the same code are equal even with different names. A
	 * null or non-AttributeType argument gives false through instanceof.
	 */
	public boolean equals(Object other) {
		return other instanceof AttributeType && ((AttributeType) other).code == code;
	}

	/**
	 * Long.hashCode folds the upper 32 bits into the lower ones. For SIGN, code 0x108, the upper
	 * half is zero, so the hash is 0x108, which is 264.
	 */
	public int hashCode() {
		return Long.hashCode(code);
	}

	/**
	 * Prints the bare name, such as SIGN, without the CKA_ prefix.
	 */
	public String toString() {
		return name;
	}
}
