// Small replacement for the kobjects library's Base64, written for this project.
package org.kobjects.base64;

public class Base64 {
	/**
	 * Standard alphabet in whole groups of four, '=' padded; characters up to ' ' (line breaks)
	 * are skipped. Throws IllegalArgumentException for any other text.
	 */
	public static byte[] decode(String text) {
		String groups = text.replaceAll("[\\x00-\\x20]", "");
		if (groups.length() % 4 != 0)
			throw new IllegalArgumentException("Base64 text is not in groups of four");
		return java.util.Base64.getDecoder().decode(groups);
	}
}
