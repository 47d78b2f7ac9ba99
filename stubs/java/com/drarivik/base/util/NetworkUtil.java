package com.drarivik.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Stand-in for the maker's network helper, which is not in the tree: a Wi-Fi link counts as fast
 * when it is connected at more than 11 Mbps (faster than 802.11b).
 */
public final class NetworkUtil {
	private static final int SLOW_LINK_MBPS = 11;

	private NetworkUtil() {
	}

	public static boolean isFastWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm == null ? null : cm.getActiveNetworkInfo();
		if (net == null || !net.isConnected() || net.getType() != ConnectivityManager.TYPE_WIFI) {
			return false;
		}
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		return info != null && info.getLinkSpeed() > SLOW_LINK_MBPS;
	}
}
