package com.drarivik.kwifi.logic;

public final class WifiKeyRule {
	String ssid = null;
	boolean exactMatch = false;
	int channel = -1;					// 0为OPEN，1为WEP，3为WPA，4为WPA2
	
	
	public final boolean matches(String ssid, int level) {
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
		if (this.channel >= 0 && this.channel != level)
			return false;
		return true;
	}
}
