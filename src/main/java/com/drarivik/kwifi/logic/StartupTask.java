package com.drarivik.kwifi.logic;

/**
 * The start-up work that KWifiService creates once at its start; the service's onCreate already
 * does all of it, so constructing it has no further effect.
 */
public final class StartupTask {
	public StartupTask() {
	}
}
