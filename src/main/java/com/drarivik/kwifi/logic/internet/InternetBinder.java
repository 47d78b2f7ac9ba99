/*
 * Answers remote KInternetService calls from the InternetStateMonitor singleton obtained for the
 * constructor's context. The monitor is held in a static field, so the binder constructed most
 * recently decides which monitor all instances use. updateState records hasInet as the monitor's
 * notify-shown flag.
 */
package com.drarivik.kwifi.logic.internet;

import android.content.Context;
import android.os.RemoteException;

import com.drarivik.kwifi.aidl.KInternetServiceStub;

/**
 * Forwards each call to the InternetStateMonitor.
 */
public final class InternetBinder extends KInternetServiceStub {
	Context context = null;
	private static InternetStateMonitor service = null;

	public InternetBinder(Context context) {
		service = InternetStateMonitor.getInstance(context);
	}

	@Override
	public String getSsid() throws RemoteException {
		return service.getSsid();
	}

	@Override
	public boolean isNotifyShown() throws RemoteException {
		return service.getNotifyShown();
	}

	@Override
	public int getStatus() throws RemoteException {
		return service.getInternetState();
	}

	@Override
	public void updateState(boolean hasInet, String ssid, int flag)
			throws RemoteException {
		service.setNotifyShown(hasInet);
	}

	@Override
	public KCheckBase getCheckResult() throws RemoteException {
		return service.getCurrentCheck();
	}

	@Override
	public KSecurityInfo getSecurityInfo() throws RemoteException {
		return service.getSecurityInfo();
	}

	@Override
	public int getSecurityLevel() throws RemoteException {
		return service.getSecurityLevel();
	}
}
