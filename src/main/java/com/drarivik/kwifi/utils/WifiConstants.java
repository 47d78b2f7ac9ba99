package com.drarivik.kwifi.utils;

public final class WifiConstants {
	/** Scan results weaker than this (dBm) are not shown; it is the floor of WifiUtils.rssiToLevel. */
	public static final int MIN_SIGNAL_LEVEL = -100;

	private WifiConstants() {
	}
}
