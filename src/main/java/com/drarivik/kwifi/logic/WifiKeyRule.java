/*
 * Matches an ssid and auth against one rule, by case-insensitive equality or substring, where auth
 * -1 accepts any auth.
 */
package com.drarivik.kwifi.logic;

public final class WifiKeyRule {
	String ssid = null;
	boolean exactMatch = false;
	int auth = -1;					// 0为OPEN，1为WEP，3为WPA，4为WPA2
	
	
	public final boolean matches(String ssid, int auth) {
		if (this.ssid == null || ssid == null)
			return false;
		if (this.exactMatch) {
			if (!this.ssid.toLowerCase().equals(ssid.toLowerCase()))
				return false;
		}
		else {
			if (!ssid.toLowerCase().contains(this.ssid.toLowerCase()))
				return false;
		}
		if (this.auth >= 0 && this.auth != auth)
			return false;
		return true;
	}
}
