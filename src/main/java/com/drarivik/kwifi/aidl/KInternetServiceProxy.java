/*
 * Client-side proxy for KInternetService that marshals each call into a blocking transaction on
 * the wrapped IBinder. Each method obtains request and reply parcels and writes the interface
 * token and any arguments. It sends a code from 1 to 7, rethrows a remote exception through
 * readException, decodes the reply and recycles both parcels in finally. The codes equal the
 * TRANSACTION_ constants in KInternetServiceStub, and each read and write here mirrors the stub's
 * onTransact case for the same code.
 */
package com.drarivik.kwifi.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.kwifi.logic.internet.KCheckBase;
import com.drarivik.kwifi.logic.internet.KSecurityInfo;

final class KInternetServiceProxy implements KInternetService {
    /**
     * Remote binder that every call is sent through; KInternetServiceStub.asInterface creates this
     * proxy when no local implementation is found for the binder.
     */
    private IBinder mRemote;

    KInternetServiceProxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public final IBinder asBinder() {
        return mRemote;
    }


    /*版本*/
    @Override
    public final String getSsid() throws RemoteException {
        Parcel _data = Parcel.obtain();

        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("com.drarivik.kwifi.aidl.KInternetServiceAIDL");
            // Code 1 equals TRANSACTION_getSsid, which is FIRST_CALL_TRANSACTION plus 0.
            mRemote.transact(1, _data, _reply, 0);
            _reply.readException();
            // readString gives null when the service returned null for the SSID.
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }
    /*网络状态指示*/
    @Override
    public final int getStatus() throws RemoteException {
        Parcel _data = Parcel.obtain();

        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("com.drarivik.kwifi.aidl.KInternetServiceAIDL");
            mRemote.transact(2, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }


    /*是否联网状态*/
    @Override
    public final boolean isNotifyShown() throws RemoteException {
        Parcel _data = Parcel.obtain();

        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("com.drarivik.kwifi.aidl.KInternetServiceAIDL");
            mRemote.transact(3, _data, _reply, 0);
            _reply.readException();
            // The stub writes 1 or 0 for the boolean, so any nonzero int is taken as true.
            _result = 0 != _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }


    @Override
    public final void updateState(boolean netstate, String ssid,int signal) throws RemoteException {
        Parcel _data = Parcel.obtain();

        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.drarivik.kwifi.aidl.KInternetServiceAIDL");
            // Field order is int, String, int; the stub's TRANSACTION_updateState case reads them
            // in exactly this order, so reordering either side shifts every value.
            _data.writeInt(netstate ? 1 : 0);
            _data.writeString(ssid);
            _data.writeInt(signal);
            mRemote.transact(4, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }


    @Override
    public final KCheckBase getCheckResult() throws RemoteException {
        Parcel _data = Parcel.obtain();

        Parcel _reply = Parcel.obtain();
        KCheckBase _result;
        try {
            _data.writeInterfaceToken("com.drarivik.kwifi.aidl.KInternetServiceAIDL");
            mRemote.transact(5, _data, _reply, 0);
            _reply.readException();
            // The stub writes a leading 1 before a non-null object and 0 for null; only on a
            // nonzero marker does the CREATOR parse the following bytes, otherwise null is
            // returned.
            if ((0 != _reply.readInt())) {
                _result = KCheckBase.CREATOR.createFromParcel(_reply);
            } else {
                _result = null;
            }
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }


    @Override
    public final KSecurityInfo getSecurityInfo() throws RemoteException {
        Parcel _data = Parcel.obtain();

        Parcel _reply = Parcel.obtain();
        KSecurityInfo _result;
        try {
            _data.writeInterfaceToken("com.drarivik.kwifi.aidl.KInternetServiceAIDL");
            mRemote.transact(6, _data, _reply, 0);
            _reply.readException();
            // Same null marker as getCheckResult: 0 gives null, and anything else is followed by a
            // KSecurityInfo body.
            if ((0 != _reply.readInt())) {
                _result = KSecurityInfo.CREATOR.createFromParcel(_reply);
            } else {
                _result = null;
            }
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }


    @Override
    public final int getSecurityLevel() throws RemoteException {
        Parcel _data = Parcel.obtain();

        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("com.drarivik.kwifi.aidl.KInternetServiceAIDL");
            // Code 7 matches TRANSACTION_getSecurityLevel, FIRST_CALL_TRANSACTION plus 6.
            mRemote.transact(7, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }


}
