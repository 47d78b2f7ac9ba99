package com.drarivik.kwifi.logic;

import com.drarivik.kwifi.utils.PreferenceStore;

public final class ContactChecker {
	private ContactChecker() {
	}

	/** The digits of a phone number, without the leading country code 86 ("+86 138-1234-5678" gives "13812345678"). */
	public static String filterNumber(String number) {
		String digits = number.replaceAll("[^0-9]", "");
		return digits.length() > 11 && digits.startsWith("86") ? digits.substring(2) : digits;
	}

	/** Keeps the device's own phone number, when it has one, under the preference "mobile". */
	public static void check() {
		String number = UserManager.getPhoneNumber();
		if (number != null) {
			PreferenceStore.putString("mobile", number);
		}
	}
}
