/*
 * Binder interface for the internet-status service: reads of SSID, status, notify flag, security
 * data and level, plus one updateState write; each method may throw RemoteException when called
 * through a binder.
 */
package com.drarivik.kwifi.aidl;

import android.os.IInterface;
import android.os.RemoteException;

import com.drarivik.kwifi.logic.internet.KCheckBase;
import com.drarivik.kwifi.logic.internet.KSecurityInfo;

	public interface KInternetService extends IInterface {
	    String getSsid() throws RemoteException;

	    int getStatus() throws RemoteException;



	    boolean isNotifyShown() throws RemoteException;



	    void updateState(boolean netStatus, String ssid,int signal) throws RemoteException;



	    KCheckBase getCheckResult() throws RemoteException;



	    KSecurityInfo getSecurityInfo() throws RemoteException;

	    int getSecurityLevel() throws RemoteException;

	}
