/*
 * Parses a decimal int, giving 0 for null, malformed or out-of-range text.
 */
package com.drarivik.kwifi.utils;

public final class SafeParser {
	public static int parseIntSafe(String s) {
		try {
			return Integer.valueOf(s);
		} catch (Exception e) {
			return 0;
		}
	}
}
