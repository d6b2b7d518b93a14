package br.com.jalvalor.pkcs.pkcs11.provider.query;

/**
 * Escapes and unescapes the text of a query's string literals: a quote or a
 * backslash is written after a backslash.
 */
public class StringFilter {

	/**
	 * removes the escapes of a literal's text.
	 */
	public static String filterIn(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length())
				c = s.charAt(++i);
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * escapes a text for a literal.
	 */
	public static String filterOut(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\')
				sb.append('\\');
			sb.append(c);
		}
		return sb.toString();
	}
}
