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
     * Starts scanning and always returns true. The other AIDL method names below do not match
     * the calls behind them.
     */
    @Override
    public final boolean startScan() throws RemoteException {
        return apScanner.startScanning();
    }

    @Override
    public final boolean isWifiEnabled() throws RemoteException {
        // Stops scanning and clears the cache; always returns true.
        return apScanner.stopScanning();
    }

    @Override
    public final boolean requestScan(boolean active) throws RemoteException {
        // The active flag is ignored.
        return apScanner.requestScan();
    }

    @Override
    public final List<IKWiFiInfo> getScanResults() throws RemoteException {
        return apScanner.getScanResults();
    }

    @Override
    public final void setWifiEnabled(boolean ctx) throws RemoteException {
        // The boolean sets the force-update state.
        apScanner.setForceUpdate(ctx);
    }

    @Override
    public final boolean isConnected() throws RemoteException {
        // Returns the force-update state.
        return apScanner.isForceUpdate();
    }
}
