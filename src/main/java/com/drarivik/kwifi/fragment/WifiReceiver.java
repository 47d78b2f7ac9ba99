package com.drarivik.kwifi.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.drarivik.kwifi.interfaces.ActionNames;

/** Feeds the system's Wi-Fi broadcasts and the service's list and state updates to the list. */
final class WifiReceiver extends BroadcastReceiver {
	final WifiListManager owner;

	WifiReceiver(WifiListManager owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		WifiListCallback listener = owner.listener;
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
			if (listener != null) {
				listener.onWifiStateChanged(state);
			}
			if (state == WifiManager.WIFI_STATE_ENABLED) {
				owner.startScan();
			}
		} else if (ActionNames.ACTION_SCAN_UPDATED.equals(action)
				|| ActionNames.ACTION_PRODUCER_UPDATE.equals(action)) {
			owner.refreshList(true, true);
			if (listener != null) {
				listener.onListUpdated();
			}
		} else if (ActionNames.ACTION_INTERNET_STATE.equals(action)) {
			if (listener != null) {
				listener.onNetworkInfoChanged();
			}
		} else {
			// Network, supplicant, saved-network and connectivity changes.
			owner.refreshList(true, false);
			if (listener != null) {
				listener.onNetworkInfoChanged();
			}
		}
	}
}
