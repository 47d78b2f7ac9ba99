package com.drarivik.kwifi.logic;

public final class ContactChecker {
	private ContactChecker() {
	}

	/** The digits of a phone number, without the leading country code 86 ("+86 138-1234-5678" gives "13812345678"). */
	public static String filterNumber(String number) {
		String digits = number.replaceAll("[^0-9]", "");
		return digits.length() > 11 && digits.startsWith("86") ? digits.substring(2) : digits;
	}
}
