/*
 * Wraps a CK_RV code and prints it with a CKR_ name from a static table when the code is listed.
 */
package br.com.jalvalor.pkcs.pkcs11;

import java.util.HashMap;
import java.util.Map;

/**
 * The value (CK_RV) that a PKCS #11 function returned.
 */
public class ReturnValue {

	private static final Map names = new HashMap();

	static {
		// Each entry is a hex code, a colon, and the name without its CKR_ prefix; the codes are
		// hex, so "10" means 0x10, not ten.
		String[] table = { "0:OK", "1:CANCEL", "2:HOST_MEMORY", "3:SLOT_ID_INVALID", "5:GENERAL_ERROR",
				"6:FUNCTION_FAILED", "7:ARGUMENTS_BAD", "10:ATTRIBUTE_READ_ONLY", "11:ATTRIBUTE_SENSITIVE",
				"12:ATTRIBUTE_TYPE_INVALID", "13:ATTRIBUTE_VALUE_INVALID", "20:DATA_INVALID", "21:DATA_LEN_RANGE",
				"30:DEVICE_ERROR", "40:ENCRYPTED_DATA_INVALID", "41:ENCRYPTED_DATA_LEN_RANGE", "54:FUNCTION_NOT_SUPPORTED",
				"60:KEY_HANDLE_INVALID", "62:KEY_SIZE_RANGE", "63:KEY_TYPE_INCONSISTENT", "68:KEY_FUNCTION_NOT_PERMITTED",
				"70:MECHANISM_INVALID", "71:MECHANISM_PARAM_INVALID", "82:OBJECT_HANDLE_INVALID", "90:OPERATION_ACTIVE",
				"91:OPERATION_NOT_INITIALIZED", "a0:PIN_INCORRECT", "b3:SESSION_HANDLE_INVALID", "b5:SESSION_READ_ONLY",
				"c0:SIGNATURE_INVALID", "c1:SIGNATURE_LEN_RANGE", "d0:TEMPLATE_INCOMPLETE", "d1:TEMPLATE_INCONSISTENT",
				"e0:TOKEN_NOT_PRESENT", "100:USER_ALREADY_LOGGED_IN", "101:USER_NOT_LOGGED_IN", "150:BUFFER_TOO_SMALL",
				"190:CRYPTOKI_NOT_INITIALIZED", "191:CRYPTOKI_ALREADY_INITIALIZED" };
		for (int i = 0; i < table.length; i++) {
			int c = table[i].indexOf(':');
			// Example: "a0:PIN_INCORRECT" splits at index 2 and maps Long 0xa0 (160) to
			// "CKR_PIN_INCORRECT"; an entry with no ':' would make substring throw and stop class
			// loading.
			names.put(Long.valueOf(table[i].substring(0, c), 16), "CKR_" + table[i].substring(c + 1));
		}
	}

	private final long value;

	public ReturnValue(long value) {
		this.value = value;
	}

	public long getValue() {
		return value;
	}

	public boolean equals(Object other) {
		return other instanceof ReturnValue && ((ReturnValue) other).value == value;
	}

	public int hashCode() {
		return Long.hashCode(value);
	}

	public String toString() {
		String name = (String) names.get(Long.valueOf(value));
		// new ReturnValue(0x150) prints "CKR_BUFFER_TOO_SMALL (0x150)"; an unlisted 0x999 prints
		// "CKR (0x999)".
		return (name != null ? name : "CKR") + " (0x" + Long.toHexString(value) + ")";
	}
}
