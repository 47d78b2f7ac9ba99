/*
 * Binder callback interface through which a service pushes three integer status values to a
 * client.
 */
package com.drarivik.kwifi.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface KAPManagerClient
	extends IInterface
{
	public abstract void notifyStatus(int i, int j, int k)
		throws RemoteException;
}
