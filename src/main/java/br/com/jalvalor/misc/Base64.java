package br.com.jalvalor.misc;

/**
 * Base64 decoding.
 */
public class Base64 {

	/**
	 * decodes standard base64; characters outside the alphabet, such as the
	 * line breaks of a PEM body, are skipped.
	 */
	public static byte[] base64Decode(byte[] encoded) {
		return java.util.Base64.getMimeDecoder().decode(encoded);
	}
}
