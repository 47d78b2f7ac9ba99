package com.drarivik.kwifi.interfaces;

/** Intent actions the app binds with and broadcasts. */
public interface ActionNames {
	String PREFIX = "com.drarivik.kwifi.action.";

	/** KWifiService.onBind: the AP-manager, scanner and internet-check binders. */
	String ACTION_BIND_WIFI = PREFIX + "BIND_WIFI";
	String ACTION_BIND_AP_SCAN = PREFIX + "BIND_AP_SCAN";
	String ACTION_BIND_INTERNET = PREFIX + "BIND_INTERNET";

	/** The UI is (extra "toplevel" true) or is no longer in front. */
	String ACTION_TOPLEVEL = PREFIX + "TOPLEVEL";
	String ACTION_SCAN_STARTED = PREFIX + "SCAN_STARTED";
	/** A new AP list is ready (extra "update"). */
	String ACTION_SCAN_UPDATED = PREFIX + "SCAN_UPDATED";
	String ACTION_PRODUCER_UPDATE = PREFIX + "PRODUCER_UPDATE";
	/** Asks for a new internet check of the current network. */
	String ACTION_CHECK_INTERNET = PREFIX + "CHECK_INTERNET";
	/** The internet check has a new state. */
	String ACTION_INTERNET_STATE = PREFIX + "INTERNET_STATE";
	String ACTION_CHINANET_CHECK = PREFIX + "CHINANET_CHECK";
	String ACTION_CRASH = PREFIX + "CRASH";

	/** Notification buttons of the internet check. */
	String ACTION_OPEN_BROWSER = PREFIX + "OPEN_BROWSER";
	String ACTION_REJECT_WIFI = PREFIX + "REJECT_WIFI";
	String ACTION_NOTIFY_DISMISS = PREFIX + "NOTIFY_DISMISS";
	String ACTION_SHOW_UNSAFE = PREFIX + "SHOW_UNSAFE";
	String ACTION_SHOW_DETAIL = PREFIX + "SHOW_DETAIL";
	String ACTION_OPEN_NOTIFICATION = PREFIX + "OPEN_NOTIFICATION";
}
