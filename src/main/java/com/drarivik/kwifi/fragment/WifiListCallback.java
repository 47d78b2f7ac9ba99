package com.drarivik.kwifi.fragment;

/** What WifiListManager and its WifiReceiver tell the Wi-Fi list screen. */
public interface WifiListCallback {
	/** The groups changed: redraw the list. */
	void onDataChanged();

	/** A new scan came in. */
	void onListUpdated();

	/** The current AP is connected; true when it was just connected by the user. */
	void onRefresh(boolean justConnected);

	/** A connection started. */
	void onReset();

	/** There is no current AP any more. */
	void onCollapse();

	void onLoading(boolean loading);

	/** One of WifiManager's WIFI_STATE_* values. */
	void onWifiStateChanged(int state);

	void onNetworkInfoChanged();
}
