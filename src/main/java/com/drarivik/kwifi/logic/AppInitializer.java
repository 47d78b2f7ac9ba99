package com.drarivik.kwifi.logic;

/**
 * App-wide set-up that KWifiService runs once at its start. Everything the service needs is set
 * up in its own onCreate, so nothing is left to do here.
 */
public final class AppInitializer {
	private AppInitializer() {
	}

	public static void init() {
	}
}
