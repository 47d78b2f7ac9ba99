/*
 * Process-wide client for the internet service. The first getInstance call uses the application
 * context to bind, with BIND_AUTO_CREATE, to the service handling ACTION_BIND_INTERNET in this
 * app's package. The connection callbacks set and clear remote. Until the connection arrives, and
 * after a disconnect, each method returns its fallback without calling out. A RemoteException is
 * printed and also yields the fallback.
 */
package com.drarivik.kwifi.logic.internet;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.drarivik.kwifi.aidl.KInternetService;
import com.drarivik.kwifi.aidl.KInternetServiceStub;
import com.drarivik.kwifi.interfaces.ActionNames;
import com.drarivik.kwifi.logic.KWifiApplication;

public final class InternetServiceClient {

	/**
	 * Written by the ServiceConnection callbacks on the main thread and read by every method; null
	 * while unbound.
	 */
	KInternetService remote;
	Context context = null;
	private static InternetServiceClient instance = null;

	private InternetServiceClient(Context context) {
		this.context = context;
		Intent intent = new Intent(ActionNames.ACTION_BIND_INTERNET).setPackage(context.getPackageName());
		ServiceConnection conn = new ServiceConnection() {
			@Override
			public synchronized void onServiceConnected(
					final ComponentName className, final IBinder binder) {
				remote = KInternetServiceStub.asInterface(binder);
			}

			@Override
			public void onServiceDisconnected(ComponentName className) {
				remote = null;
			}
		};
		// Binding is asynchronous: remote stays null until onServiceConnected runs, so calls made
		// right after the first getInstance return fallbacks.
		this.context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Creates the singleton lazily; synchronized so concurrent first calls bind only once.
	 */
	public static synchronized InternetServiceClient getInstance() {
		Context context = KWifiApplication.getInstance();
		if (instance == null) {
			instance = new InternetServiceClient(context);
		}
		return instance;
	}

	/**
	 * The service's SSID; null on failure.
	 */
	public String getSsid() {
		String ret = null;
		if (this.remote != null) {
			try {
				ret = this.remote.getSsid();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Always sends hasInet as true; returns false when unbound or when the call throws, true
	 * otherwise.
	 */
	public boolean reportState(String ssid, int flag) {
		boolean ret = true;
		if (this.remote != null) {
			try {
				this.remote.updateState(true, ssid, flag);
			} catch (RemoteException e) {
				e.printStackTrace();
				ret = false;
			}
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Falls back to true, unlike the other getters, which fall back to null, -1 or 0.
	 */
	public boolean isNotifyShown() {
		boolean ret = true;
		if (this.remote != null) {
			try {
				ret = this.remote.isNotifyShown();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public int getStatus() {
		int ret = -1;
		if (this.remote != null) {
			try {
				ret = this.remote.getStatus();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public KCheckBase getCurrentCheck() {
		KCheckBase ret = null;
		if (this.remote != null) {
			try {
				ret = this.remote.getCheckResult();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public KSecurityInfo getSecurityInfo() {
		KSecurityInfo info = null;
		if (this.remote != null) {
			try {
				info = this.remote.getSecurityInfo();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return info;
	}

	/**
	 * Returns the remote security level, or 0 on failure.
	 */
	public int getSecurityLevel() {
		int ret = 0;
		if (this.remote != null) {
			try {
				ret = this.remote.getSecurityLevel();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
}
