/*
 * Measures device-wide throughput from TrafficStatsUtil totals. The singleton's constructor
 * records a baseline and starts a NetworkSpeedSampler, which updates the static speed figures
 * about once a second. reset moves the baseline to now and zeroes those figures.
 */
package com.drarivik.kwifi.logic.internet;

import java.util.Date;

import com.drarivik.base.util.TrafficStatsUtil;

public final class NetworkSpeed {
	private final String tag = "KNetworkSpeed";

	long lastTime = 0L;
	long lastBytes = 0L;

	static long maxSpeed = 0L;
	static long currentSpeed = 0L;
	static long totalTime = 0L;
	static long totalBytes = 0L;
	private static NetworkSpeed instance = null;

	public static synchronized NetworkSpeed getInstance() {
		if (instance == null) {
			instance = new NetworkSpeed();
		}
		return instance;
	}

	public NetworkSpeed() {
		this.lastTime = new Date().getTime();
		this.lastBytes = TrafficStatsUtil.getTotalBytes();

		new NetworkSpeedSampler(this).start();
	}

	public final void reset() {
		this.lastTime = new Date().getTime();
		this.lastBytes = TrafficStatsUtil.getTotalBytes();

		maxSpeed = 0L;
		currentSpeed = 0L;
		totalTime = 0L;
		totalBytes = 0L;
	}

	/**
	 * A total of -1 counts as unsupported.
	 */
	public static boolean isSupported() {
		return TrafficStatsUtil.getTotalBytes() != -1L;
	}

	/**
	 * Bytes per second, narrowed to int.
	 */
	public static int getCurrentSpeed() {
		return (int) currentSpeed;
	}
}
