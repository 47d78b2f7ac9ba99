/*
 * Maps a scan result's capability string, or a saved configuration's key-management bits, to the
 * numbering above. Each method tests in a fixed order and returns the first match.
 */
package com.drarivik.kwifi.utils;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;

/**
 * Security types as the app numbers them: 0 none, 1 WEP, 2 WPA/WPA2 (a saved network, which
 * does not tell the two apart), 3 WPA, 4 WPA2, 5 WPA/WPA2 mixed, 6 EAP.
 */
public final class WifiSecurityUtil {
	private static final int NONE = 0;
	private static final int WEP = 1;
	private static final int PSK = 2;
	private static final int WPA = 3;
	private static final int WPA2 = 4;
	private static final int WPA_WPA2 = 5;
	private static final int EAP = 6;

	private WifiSecurityUtil() {
	}

	public static int getSecurity(ScanResult result) {
		// Null capabilities count as an open network.
		String cap = result.capabilities == null ? "" : result.capabilities;
		if (cap.contains("EAP")) {
			return EAP;
		}
		if (cap.contains("WEP")) {
			return WEP;
		}
		// The dash keeps "WPA2" from matching as well; "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" sets both
		// flags and gives 5.
		boolean wpa = cap.contains("WPA-");
		boolean wpa2 = cap.contains("WPA2") || cap.contains("RSN");
		if (wpa && wpa2) {
			return WPA_WPA2;
		}
		return wpa2 ? WPA2 : wpa ? WPA : NONE;
	}

	@SuppressWarnings("deprecation")
	public static int getSecurity(WifiConfiguration config) {
		// PSK is tested first, so a configuration allowing both PSK and EAP gives 2; with neither,
		// the first WEP key alone picks between 1 and 0.
		if (config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) {
			return PSK;
		}
		if (config.allowedKeyManagement.get(KeyMgmt.WPA_EAP)
				|| config.allowedKeyManagement.get(KeyMgmt.IEEE8021X)) {
			return EAP;
		}
		return config.wepKeys[0] != null ? WEP : NONE;
	}
}
