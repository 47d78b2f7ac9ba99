package com.drarivik.kwifi.fragment;

/** A connection started with a password, which is stored once the network is up. */
final class PendingConnect {
	final WifiListManager owner;
	final String ssid;
	final String bssid;
	final int encryptType;
	final String password;

	PendingConnect(WifiListManager owner, String ssid, String bssid, int encryptType, String password) {
		this.owner = owner;
		this.ssid = ssid;
		this.bssid = bssid;
		this.encryptType = encryptType;
		this.password = password;
	}
}
