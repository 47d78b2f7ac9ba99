/*
 * Client-side binder proxy that turns each scanner method into a synchronous transaction on the
 * wrapped IBinder. Every call obtains a request and a reply Parcel and writes the interface token
 * and any arguments. It then sends a fixed numeric code, rethrows any exception the remote side
 * wrote, reads the result and recycles both parcels in a finally block. The codes 1 to 6 and the
 * argument order are the wire contract, so the receiving side must dispatch the same numbers and
 * read fields in the same order.
 */
package com.drarivik.kwifi.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.kwifi.interfaces.IKWiFiInfo;

/**
 * KAPScannerServiceAIDL 的远程调用代理<br/>
 */
final class KAPScannerServiceProxy implements KAPScannerService {
/**
 * Binder of the remote service; every method sends its transaction through it, and asBinder hands
 * it back unchanged.
 */
private IBinder mRemote;

KAPScannerServiceProxy(IBinder remote) {
    mRemote = remote;
}

@Override
public final IBinder asBinder() {
    return mRemote;
}

@Override
public final boolean startScan() throws RemoteException {
    Parcel _data = Parcel.obtain();

    Parcel _reply = Parcel.obtain();
    boolean _result;
    try {
        _data.writeInterfaceToken("com.drarivik.kwifi.aidl.KAPScannerServiceAIDL");
        // Code 1 selects startScan; flags 0 make this a blocking two-way call, so the calling
        // thread waits for the reply.
        mRemote.transact(1, _data, _reply, 0);
        _reply.readException();
        // Booleans travel as ints: any nonzero value reads as true.
        _result = 0 != _reply.readInt();
    } finally {
        _reply.recycle();
        _data.recycle();
    }
    return _result;
}

@Override
public final boolean stopScanning() throws RemoteException {
    Parcel _data = Parcel.obtain();

    Parcel _reply = Parcel.obtain();
    boolean _result;
    try {
        _data.writeInterfaceToken("com.drarivik.kwifi.aidl.KAPScannerServiceAIDL");
        mRemote.transact(2, _data, _reply, 0);
        _reply.readException();
        _result = 0 != _reply.readInt();
    } finally {
        _reply.recycle();
        _data.recycle();
    }
    return _result;
}

@Override
public final boolean requestScan(boolean forceScan) throws RemoteException {
    Parcel _data = Parcel.obtain();

    Parcel _reply = Parcel.obtain();
    boolean _result;
    try {
        _data.writeInterfaceToken("com.drarivik.kwifi.aidl.KAPScannerServiceAIDL");
        // The flag is written after the token as 1 or 0, and the receiver must read it in this
        // same position.
        _data.writeInt(forceScan ? 1 : 0);
        mRemote.transact(3, _data, _reply, 0);
        _reply.readException();
        _result = 0 != _reply.readInt();
    } finally {
        _reply.recycle();
        _data.recycle();
    }
    return _result;
}

@Override
public final java.util.List<IKWiFiInfo> getScanResults() throws RemoteException {
    Parcel _data = Parcel.obtain();

    Parcel _reply = Parcel.obtain();
    try {
        _data.writeInterfaceToken("com.drarivik.kwifi.aidl.KAPScannerServiceAIDL");
        mRemote.transact(4, _data, _reply, 0);
        _reply.readException();
        // Rebuilds the list with the element CREATOR; the list is built before the finally block
        // recycles the reply.
        java.util.List<IKWiFiInfo> _result = _reply.createTypedArrayList(IKWiFiInfo.CREATOR);
        return _result;
    } finally {
        _reply.recycle();
        _data.recycle();
    }
}

@Override
public final void setForceUpdate(boolean forceUpdate) throws RemoteException {
    Parcel _data = Parcel.obtain();

    Parcel _reply = Parcel.obtain();
    try {
        _data.writeInterfaceToken("com.drarivik.kwifi.aidl.KAPScannerServiceAIDL");
        _data.writeInt(forceUpdate ? 1 : 0);
        mRemote.transact(5, _data, _reply, 0);
        _reply.readException();
    } finally {
        _reply.recycle();
        _data.recycle();
    }
}

@Override
public final boolean isForceUpdate() throws RemoteException {
    Parcel _data = Parcel.obtain();

    Parcel _reply = Parcel.obtain();
    boolean _result;
    try {
        _data.writeInterfaceToken("com.drarivik.kwifi.aidl.KAPScannerServiceAIDL");
        mRemote.transact(6, _data, _reply, 0);
        _reply.readException();
        _result = 0 != _reply.readInt();
    } finally {
        _reply.recycle();
        _data.recycle();
    }
    return _result;
}
}
