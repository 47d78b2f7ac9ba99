/*
 * Passes the system's Wi-Fi broadcasts on to the WifiUtil given at construction, with one call for
 * each of four actions: network state, scan results, the Wi-Fi on/off state and signal strength.
 * Other actions are dropped.
 */
package com.nordetra.api.ctwifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/** Hands WifiUtil the system's Wi-Fi broadcasts. */
final class WifiStateReceiver extends BroadcastReceiver {
	private final WifiUtil util;

	WifiStateReceiver(WifiUtil util) {
		this.util = util;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
			util.onNetworkStateChanged((NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO));
		} else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
			// The scan results are read from the same WifiUtil and handed straight back to its
			// hotspot step.
			WifiUtil.connectToHotspot(util, WifiUtil.getScanResults(util));
		} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			// WIFI_STATE_UNKNOWN is passed when the broadcast has no state extra.
			WifiUtil.onWifiStateChanged(util, intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
					WifiManager.WIFI_STATE_UNKNOWN));
		} else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
			// A missing RSSI extra is read as -100 dBm.
			util.onSignalLevelChanged(intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -100));
		}
	}
}
