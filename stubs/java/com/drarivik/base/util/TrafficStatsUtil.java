package com.drarivik.base.util;

import android.net.TrafficStats;

/**
 * Stand-in for the maker's traffic helper, which is not in the tree: the bytes the device has
 * received, or -1 where the system does not count them.
 */
public final class TrafficStatsUtil {
	private TrafficStatsUtil() {
	}

	public static long getTotalBytes() {
		long bytes = TrafficStats.getTotalRxBytes();
		return bytes == TrafficStats.UNSUPPORTED ? -1L : bytes;
	}
}
