/*
 * Binder implementation of the scanner service that forwards every call to the process-wide
 * APScanner. All clients therefore share one scan state, cache and force-update flag.
 */
package com.drarivik.kwifi.logic.apscan;

import android.content.Context;
import android.os.RemoteException;

import com.drarivik.kwifi.aidl.KAPScannerServiceStub;
import com.drarivik.kwifi.interfaces.IKWiFiInfo;

import java.util.List;

/**
 * 实现扫描服务的Binder
 */
public final class ScannerStub extends KAPScannerServiceStub {

    APScanner apScanner = null;

    public ScannerStub(Context ctx) {
        apScanner = APScanner.getInstance(ctx);
    }

    /**
     * Starts scanning and always returns true.
     */
    @Override
    public final boolean startScan() throws RemoteException {
        return apScanner.startScanning();
    }

    @Override
    public final boolean stopScanning() throws RemoteException {
        return apScanner.stopScanning();
    }

    @Override
    public final boolean requestScan(boolean active) throws RemoteException {
        // active is not passed on; every request behaves like APScanner.requestScan.
        return apScanner.requestScan();
    }

    @Override
    public final List<IKWiFiInfo> getScanResults() throws RemoteException {
        // On an empty cache this also starts scanning if it is paused.
        return apScanner.getScanResults();
    }

    @Override
    public final void setForceUpdate(boolean forceUpdate) throws RemoteException {
        apScanner.setForceUpdate(forceUpdate);
    }

    @Override
    public final boolean isForceUpdate() throws RemoteException {
        return apScanner.isForceUpdate();
    }
}
