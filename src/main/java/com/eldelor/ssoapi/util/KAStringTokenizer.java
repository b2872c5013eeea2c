package com.eldelor.ssoapi.util;

import java.util.Vector;

/**
 * Splits a string into the tokens that end with a delimiter.
 * "a$b$" gives { "a", "b" }, "ok$$" gives { "ok", "" }; text after the last delimiter is no token.
 */
public class KAStringTokenizer {

	private String str = null;
	private String delim = null;

	public KAStringTokenizer(String str, String delim) {
		this.str = str;
		this.delim = delim;
	}

	public String[] getTokens() {
		return getTokens(str, delim);
	}

	/**
	 * 구분자로 끝나는 token들을 반환한다. null이면 null을 반환한다.
	 */
	public static String[] getTokens(String str, String delim) {
		Vector tokens = new Vector();
		int start = 0;
		int index = 0;

		// Null input gives null, not an empty array. An empty string gives an empty array.
		if (str == null || delim == null)
			return null;

		while ((index = str.indexOf(delim, start)) != -1) {
			tokens.add(str.substring(start, index));
			// Skips the whole delimiter, so "ab^^cd^^" with "^^" gives { "ab", "cd" }.
			start = index + delim.length();
		}

		String[] result = new String[tokens.size()];
		tokens.copyInto(result);
		return result;
	}
}
