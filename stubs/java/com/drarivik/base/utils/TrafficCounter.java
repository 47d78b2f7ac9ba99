package com.drarivik.base.utils;

import android.net.TrafficStats;

/**
 * Stand-in for the maker's traffic counter, which is not in the tree: the device's received and
 * sent byte counts, 0 where the system does not count them.
 */
public final class TrafficCounter {
	private TrafficCounter() {
	}

	public static long getReceivedBytes() {
		return Math.max(0L, TrafficStats.getTotalRxBytes());
	}

	public static long getSentBytes() {
		return Math.max(0L, TrafficStats.getTotalTxBytes());
	}
}
