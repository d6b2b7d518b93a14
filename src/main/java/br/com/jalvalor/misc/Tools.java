package br.com.jalvalor.misc;

import java.util.HexFormat;

/**
 * Hex dumps for logs and toString.
 */
public class Tools {

	private static final HexFormat HEX = HexFormat.of();

	private static final int LINE = 16;

	/**
	 * returns the hex of the whole array, or "null".
	 */
	public static String toHex(byte[] b) {
		return b == null ? "null" : HEX.formatHex(b);
	}

	/**
	 * returns the hex of a range; a range out of the array's bounds is clamped.
	 */
	public static String toHex(byte[] b, int off, int len) {
		if (b == null)
			return "null";
		int from = Math.max(0, Math.min(off, b.length));
		int to = Math.max(from, Math.min(b.length, from + Math.max(0, len)));
		return HEX.formatHex(b, from, to);
	}

	/**
	 * returns the hex of the whole array, bytes apart, on one line.
	 */
	public static String toHexLine(byte[] b) {
		return b == null ? "null" : HexFormat.ofDelimiter(" ").formatHex(b);
	}

	/**
	 * appends a hex dump of the whole array, each line after indent.
	 */
	public static void toHex(StringBuffer sb, String indent, byte[] b) {
		toHex(sb, indent, b, 0, b == null ? 0 : b.length);
	}

	/**
	 * appends a hex dump of a range, each line after indent; the range is
	 * clamped.
	 */
	public static void toHex(StringBuffer sb, String indent, byte[] b, int off, int len) {
		String hex = toHex(b, off, len);
		for (int i = 0; i < hex.length(); i += 2 * LINE)
			sb.append("\n" + indent + hex.substring(i, Math.min(hex.length(), i + 2 * LINE)));
	}

	/**
	 * appends text, each line after indent.
	 */
	public static void indent(String text, StringBuffer sb, String indent) {
		String[] lines = text.split("\n", -1);
		for (int i = 0; i < lines.length; i++)
			sb.append((i == 0 ? "" : "\n") + indent + lines[i]);
	}
}
