/*
 * Binder interface for an access-point scanning service. Callers can start, request or stop
 * scanning, fetch the results as IKWiFiInfo, and set or query a force-update flag. The transaction
 * codes are assigned in KAPScannerServiceStub.
 */
package com.drarivik.kwifi.aidl;

import android.os.IInterface;
import android.os.RemoteException;

import com.drarivik.kwifi.interfaces.IKWiFiInfo;

import java.util.List;

public interface KAPScannerService
	extends IInterface
{

	public abstract boolean startScan()
		throws RemoteException;

	public abstract boolean requestScan(boolean requestNow)
		throws RemoteException;

	public abstract List<IKWiFiInfo> getScanResults()
		throws RemoteException;

	public abstract boolean stopScanning()
		throws RemoteException;

	public abstract void setForceUpdate(boolean forceUpdate)
		throws RemoteException;

	public abstract boolean isForceUpdate()
		throws RemoteException;
}
