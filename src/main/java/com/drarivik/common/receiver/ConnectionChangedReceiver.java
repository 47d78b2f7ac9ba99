/*
 * Listens for connectivity-change broadcasts, sorts the active connection into a small code and
 * publishes it through static fields shared by the whole process. onReceive calls getNetworkType,
 * sizes bufferSize from the code, stores the code in networkType and then calls onNetworkChanged
 * on every registered listener. The codes are: 0 for no context or a failure, 1 for GPRS, 1xRTT,
 * EDGE or UMTS, 2 for any other mobile subtype, 3 for fast Wi-Fi, and 4 for other Wi-Fi or no
 * connection.
 */
package com.drarivik.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.drarivik.base.util.NetworkUtil;

import java.util.ArrayList;

public class ConnectionChangedReceiver extends BroadcastReceiver {

	/**
	 * Static, so listeners outlive any receiver instance; addListener skips a listener that is
	 * already present, comparing with equals.
	 */
	private static ArrayList<NetworkChangeListener> listeners = new ArrayList<NetworkChangeListener>();

	public static int bufferSize = 1 * 1024;
	public static int networkType = 4;
	
	private static int defaultNetType = 4;
	private int paused = 0;

	public ConnectionChangedReceiver() {
		paused = 0;
	}
	
	public static void addListener(NetworkChangeListener l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			if (intent == null) {
				return;
			}
			final String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				
				int network = getNetworkType(context);
				
				if (paused == 0) {
					// 根据网络类型调整缓冲区大小
					switch (network) {
					// Codes 0 and 4 leave bufferSize at its previous value. For example, an EDGE
					// connection gives code 1 and a buffer of 5 * 1024 = 5120 bytes.
					case 1:
						bufferSize = 5 * 1024;
						break;
					case 2:
						bufferSize = 30 * 1024;
						break;
					case 3:
						bufferSize = 100 * 1024;
						break;
					}
					networkType = network;
					// An exception from a listener is caught below, so the listeners after it are
					// not called for that change.
					for (NetworkChangeListener l : listeners) {
						l.onNetworkChanged();
					}
				}
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * 
	 * [功能说明] 获取网络类型
	 * 
	 */
	private static int getNetworkType(Context context) {

		int netType = 0;

		if(context != null){
			try {
				ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			if(networkInfo != null && networkInfo.isConnected()){
				if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI){
					if (NetworkUtil.isFastWifi(context)) {
						netType = 3;
					} else {
						netType = 4;
					}
				}else {
					// This local shadows the static networkType field, which this method leaves
					// unchanged.
					int networkType = networkInfo.getSubtype();
					switch (networkType) {
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_UMTS:
						netType = 1;
						break;
					default:
						break;
					}
					if(netType == 0){
						netType = 2;
					}					
				}
			}else {
				netType = 4;
			}

			} catch (Exception ex) {
				netType = 0;
			}
		}

		return netType;
	}
}
