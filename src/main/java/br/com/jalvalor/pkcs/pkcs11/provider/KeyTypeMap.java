package br.com.jalvalor.pkcs.pkcs11.provider;

import java.util.HashMap;
import java.util.Map;

/**
 * Class for correct translation between Java and PKCS#11 algorithm names. 
 */
public class KeyTypeMap {
	private static final Map algCodeToName = new HashMap();
	private static final Map algNameToCode = new HashMap();

	public static void register(String name, long code) {
		Long l = new Long(code);
		algCodeToName.put(l, name);
		algNameToCode.put(name, l);
	}

	static {
		register("RSA", 0L);
		register("DSA", 1L);
		register("DH", 2L);
		register("ECDSA", 3L);
		register("EC", 3L);
		register("X9_42_DH", 4L);
		register("KEA", 5L);
		register("GENERIC", 16L);
		register("GENERIC_SECRET", 16L);
		register("RC2", 17L);
		register("RC4", 18L);
		register("DES", 19L);
		register("DES2", 20L);
		register("DES3", 21L);
		register("3DES", 21L);
		register("DESede", 21L);
		register("CAST", 22L);
		register("CAST3", 23L);
		register("CAST5", 24L);
		register("CAST128", 24L);
		register("RC5", 25L);
		register("IDEA", 26L);
		register("SKIPJACK", 27L);
		register("BATON", 28L);
		register("JUNIPER", 29L);
		register("CDMF", 30L);
		register("AES", 31L);
	}

	/**
	 * Converts an algorithm code to a Java Security alg name.
	 * @param code The algorithm code.
	 * @return The Java Security algorithm name.
	 * @throws KeyTypeMapException If the given code can't be found.
	 */
	public static String fromAlgType(long code) throws KeyTypeMapException {
		String res = (String) algCodeToName.get(new Long(code));
		if (res == null) {
			throw new KeyTypeMapException("Error: no algorithm found for code " + code);
		}
		return res;
	}

	/**
	 * Converts a Java Security alg name to an algorithm code.
	 * @param name The Java Security algorithm name.
	 * @return the algorithm code.
	 * @throws KeyTypeMapException If the given name can't be found.
	 */
	public static long fromName(String name) throws KeyTypeMapException {
		Long l = (Long) algNameToCode.get(name);
		if (l == null) {
			throw new KeyTypeMapException("Error: no code found for algorithm \"" + name + "\"");
		}
		return l.longValue();
	}

}
