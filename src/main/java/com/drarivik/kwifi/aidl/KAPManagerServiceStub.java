/*
 * Service-side base for KAPManagerService. A subclass supplies the six operations, and onTransact
 * maps transaction codes 1 to 6 to start, stop, registerCallback, unregisterCallback, getConfigs
 * and putConfig. asInterface gives callers a KAPManagerService for any binder: the local object in
 * this process, or a KAPManagerServiceProxy otherwise.
 */
package com.drarivik.kwifi.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.kwifi.logic.KConfig;

import java.util.List;

public abstract class KAPManagerServiceStub extends Binder implements
		KAPManagerService {
	/**
	 * Null in gives null out, so callers must check the result before use.
	 */
	public static KAPManagerService asInterface(IBinder binder) {
		KAPManagerService service = null;
		if (binder == null) {
			service = null;
		} else {
			IInterface iinterface = binder
					.queryLocalInterface("com.drarivik.kwifi.aidl.KAPManagerServiceAIDL");
			if (iinterface != null && iinterface instanceof KAPManagerService) {
				service = (KAPManagerService) iinterface;
			} else {
				service = new KAPManagerServiceProxy(binder);
			}
		}
		return service;
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		// Replies with the descriptor.
		case INTERFACE_TRANSACTION:
			reply.writeString("com.drarivik.kwifi.aidl.KAPManagerServiceAIDL");
			return true;
		case 1:
			data.enforceInterface("com.drarivik.kwifi.aidl.KAPManagerServiceAIDL");
			start();
			reply.writeNoException();
			return true;
		case 2:
			data.enforceInterface("com.drarivik.kwifi.aidl.KAPManagerServiceAIDL");
			stop();
			reply.writeNoException();
			return true;
		case 3:
			data.enforceInterface("com.drarivik.kwifi.aidl.KAPManagerServiceAIDL");
			// The callback arrives as a raw binder and is wrapped back into a KAPManagerClient. It
			// is a proxy when the client lives in another process.
			registerCallback(KAPManagerClientStub.asInterface(data
					.readStrongBinder()));
			reply.writeNoException();
			return true;
		case 4:
			data.enforceInterface("com.drarivik.kwifi.aidl.KAPManagerServiceAIDL");
			unregisterCallback(KAPManagerClientStub.asInterface(data
					.readStrongBinder()));
			reply.writeNoException();
			return true;
		case 5:
			data.enforceInterface("com.drarivik.kwifi.aidl.KAPManagerServiceAIDL");
			// The exception marker is written before the list, which is the order that the proxy's
			// readException and createTypedArrayList expect.
			List<KConfig> list = getConfigs();
			reply.writeNoException();
			reply.writeTypedList(list);
			return true;
		case 6:
			data.enforceInterface("com.drarivik.kwifi.aidl.KAPManagerServiceAIDL");
			// Arguments are read in call order, so the first string is the key and the second is
			// the value.
			putConfig(data.readString(), data.readString());
			reply.writeNoException();
			return true;
		default:
			return super.onTransact(code, data, reply, flags);
		}

	}

	public KAPManagerServiceStub() {
		attachInterface(this, "com.drarivik.kwifi.aidl.KAPManagerServiceAIDL");
	}
}
