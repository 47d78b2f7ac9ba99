package com.drarivik.kwifi.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Turns the system's Wi-Fi network-state broadcasts into StateListener calls: onStart once Wi-Fi
 * is connected, onStop once it is no longer. Every listener set is kept and called until it is
 * removed.
 */
public final class KWifiMonitor extends BroadcastReceiver {
	private static KWifiMonitor instance;
	private final List<StateListener> listeners = new CopyOnWriteArrayList<StateListener>();
	private boolean started;
	private boolean connected;

	public static synchronized KWifiMonitor getInstance() {
		if (instance == null) {
			instance = new KWifiMonitor();
		}
		return instance;
	}

	private KWifiMonitor() {
	}

	/** Registers for the broadcasts on the application context; later calls do nothing. */
	public synchronized void start() {
		if (!started) {
			started = true;
			KWifiApplication.getInstance().registerReceiver(this,
					new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		}
	}

	public void setListener(StateListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(StateListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
		boolean nowConnected = info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
		if (nowConnected == connected) {
			return;
		}
		connected = nowConnected;
		for (StateListener listener : listeners) {
			if (nowConnected) {
				listener.onStart();
			} else {
				listener.onStop();
			}
		}
	}
}
