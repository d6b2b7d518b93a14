/*
 * Moves attribute values between Java objects and the byte form a PKCS #11 module reads and
 * writes. Going in, encode turns a value into bytes and set places them in native memory inside a
 * CK_ATTRIBUTE; the template methods build these as contiguous arrays. Going out, read asks the
 * module first for an attribute's length and then for its bytes, and decode chooses a Java type
 * from the attribute code alone, using the tables below. The memory that set allocates stays alive
 * only while the CK_ATTRIBUTE points at it, so a template must stay referenced until the native
 * call returns.
 */
package br.com.jalvalor.pkcs.pkcs11.jcryptoki;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import com.sun.jna.Memory;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;

import br.com.jalvalor.pkcs.pkcs11.TemplateAttribute;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.PKCS11Library.CK_ATTRIBUTE;

/**
 * Converts attribute values to and from their PKCS #11 encoding: CK_ULONG for
 * Long, CK_BBOOL for Boolean, UTF-8 for String, CK_DATE for Date, unsigned
 * big-endian octets for BigInteger, and byte[] as it is.
 */
final class Attributes {

	/**
	 * Return values that CryptokiObject.getAttribute turns into a null attribute instead of an
	 * exception.
	 */
	static final long CKR_ATTRIBUTE_SENSITIVE = 0x11, CKR_ATTRIBUTE_TYPE_INVALID = 0x12, CKR_GENERAL_ERROR = 0x5;
	/**
	 * Codes decoded as a Long, read in native byte order from a NativeLong-sized buffer.
	 */
	private static final long[] LONGS = { 0x0, 0x80, 0x100, 0x121, 0x161 };
	/**
	 * Codes decoded as non-negative BigIntegers from big-endian magnitude bytes. A code that is in
	 * none of these tables, and is neither the label nor a date, falls through to the length test
	 * at the end of decode.
	 */
	private static final long[] BIG_INTEGERS = { 0x120, 0x122, 0x123, 0x124, 0x125, 0x126, 0x127, 0x128 };
	private static final long[] BYTES = { 0x11, 0x81, 0x82, 0x101, 0x102 };
	private static final long LABEL = 0x3, START_DATE = 0x110, END_DATE = 0x111;

	private Attributes() {
	}

	/**
	 * Builds a fresh formatter on each call, because SimpleDateFormat holds mutable state that
	 * threads sharing one instance would corrupt. Non-lenient parsing rejects an out-of-range
	 * field, such as a month of 13, instead of rolling it over.
	 */
	private static SimpleDateFormat dateFormat() {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		f.setLenient(false);
		return f;
	}

	static byte[] encode(Object value) {
		if (value instanceof Boolean)
			return new byte[] { (byte) (((Boolean) value).booleanValue() ? 1 : 0) };
		// BigInteger is also a Number, so it is excluded here to reach its own branch. Other
		// Numbers are narrowed to long and written NativeLong.SIZE bytes wide in native order.
		if (value instanceof Number && !(value instanceof BigInteger)) {
			Memory m = new Memory(NativeLong.SIZE);
			m.setNativeLong(0, new NativeLong(((Number) value).longValue()));
			return m.getByteArray(0, NativeLong.SIZE);
		}
		if (value instanceof String)
			return ((String) value).getBytes(StandardCharsets.UTF_8);
		if (value instanceof Date)
			return dateFormat().format((Date) value).getBytes(StandardCharsets.US_ASCII);
		if (value instanceof BigInteger) {
			byte[] b = ((BigInteger) value).toByteArray();
			// toByteArray adds a sign byte when the top bit is set: 255 gives {0x00, 0xFF}, which
			// is trimmed to {0xFF}. Zero stays {0x00}, because the length must exceed one.
			return b.length > 1 && b[0] == 0 ? Arrays.copyOfRange(b, 1, b.length) : b;
		}
		// Returns the caller's array itself, not a copy.
		if (value instanceof byte[])
			return (byte[]) value;
		throw new IllegalArgumentException("Unsupported attribute value: " + value.getClass().getName());
	}

	private static boolean in(long code, long[] codes) {
		for (int i = 0; i < codes.length; i++)
			if (codes[i] == code)
				return true;
		return false;
	}

	static Object decode(long code, byte[] value) {
		if (in(code, LONGS)) {
			Memory m = new Memory(NativeLong.SIZE);
			// Only the first NativeLong.SIZE bytes of a longer value are used.
			m.write(0, value, 0, Math.min(value.length, NativeLong.SIZE));
			return Long.valueOf(m.getNativeLong(0).longValue());
		}
		if (in(code, BIG_INTEGERS))
			return new BigInteger(1, value);
		if (in(code, BYTES))
			return value;
		if (code == LABEL)
			return new String(value, StandardCharsets.UTF_8);
		if (code == START_DATE || code == END_DATE) {
			try {
				return value.length == 0 ? null : dateFormat().parse(new String(value, StandardCharsets.US_ASCII));
			} catch (ParseException e) {
				return null;
			}
		}
		// Fallback for codes in no table. A value of more than one byte stays raw; otherwise it is
		// read as a CK_BBOOL, so an empty value is false and {0x01} is true.
		if (value.length > 1)
			return value;
		return Boolean.valueOf(value.length > 0 && value[0] != 0);
	}

	private static void set(CK_ATTRIBUTE attr, long code, Object value) {
		attr.type = new NativeLong(code);
		byte[] bytes = value == null ? null : encode(value);
		// A null value, or one that encodes to no bytes such as an empty string, is sent as a null
		// pointer with length 0. This is the same form read uses to ask for a length.
		if (bytes == null || bytes.length == 0) {
			attr.value = null;
			attr.valueLen = new NativeLong(0);
		} else {
			Memory m = new Memory(bytes.length);
			m.write(0, bytes, 0, bytes.length);
			attr.value = m;
			attr.valueLen = new NativeLong(bytes.length);
		}
	}

	/**
	 * returns the template of the attributes, or null for none.
	 */
	static CK_ATTRIBUTE[] template(TemplateAttribute[] attributes) {
		// count gives 0 for the null returned here, so callers can pass both to the module
		// unchanged.
		if (attributes == null || attributes.length == 0)
			return null;
		// toArray lays the structures out contiguously, matching the array of CK_ATTRIBUTE the
		// module reads.
		CK_ATTRIBUTE[] res = (CK_ATTRIBUTE[]) new CK_ATTRIBUTE().toArray(attributes.length);
		for (int i = 0; i < attributes.length; i++)
			set(res[i], attributes[i].getType().getCode(), attributes[i].getValue());
		return res;
	}

	static CK_ATTRIBUTE[] template(long code, Object value) {
		CK_ATTRIBUTE[] res = (CK_ATTRIBUTE[]) new CK_ATTRIBUTE().toArray(1);
		set(res[0], code, value);
		return res;
	}

	static NativeLong count(CK_ATTRIBUTE[] template) {
		return new NativeLong(template == null ? 0 : template.length);
	}

	/**
	 * reads one attribute of an object into value[0]: null when it is absent,
	 * sensitive or can't be read; returns the module's return value.
	 */
	static long read(PKCS11Library lib, long session, long object, long code, Object[] value) {
		// Cleared first so that every early return leaves no stale value.
		value[0] = null;
		CK_ATTRIBUTE[] t = template(code, null);
		// The first call, made with a null value pointer, only fills in valueLen.
		long rv = lib.C_GetAttributeValue(new NativeLong(session), new NativeLong(object), t, new NativeLong(1)).longValue();
		long len = t[0].valueLen.longValue();
		// A negative length means the module can't report one, so the value stays null.
		if (rv != 0 || len < 0)
			return rv;
		if (len > 0) {
			t[0].value = new Memory(len);
			rv = lib.C_GetAttributeValue(new NativeLong(session), new NativeLong(object), t, new NativeLong(1)).longValue();
			if (rv != 0)
				return rv;
		}
		Pointer p = t[0].value;
		// The length is read again because the second call sets it anew. A zero length decodes an
		// empty array, which gives false for a flag code.
		value[0] = decode(code, len == 0 ? new byte[0] : p.getByteArray(0, (int) t[0].valueLen.longValue()));
		return rv;
	}
}
