/*
 * Client-side proxy for KAPManagerService. Each method obtains two parcels, writes the service
 * descriptor token and its arguments, calls transact with a fixed code from 1 to 6, and rethrows
 * any remote exception through readException. The codes and the write order must match the cases
 * in KAPManagerServiceStub.onTransact, which reads the fields in the same order. Both parcels are
 * recycled in a finally block, so they are released even when transact or readException throws.
 */
package com.drarivik.kwifi.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.kwifi.logic.KConfig;

import java.util.List;

final class KAPManagerServiceProxy implements KAPManagerService {
	private IBinder remoteBinder;

	public final IBinder asBinder() {
		return remoteBinder;
	}

	KAPManagerServiceProxy(IBinder remote) {
		remoteBinder = remote;
	}

	@Override
	public final void start() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.drarivik.kwifi.aidl.KAPManagerServiceAIDL");
			remoteBinder.transact(1, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void stop() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.drarivik.kwifi.aidl.KAPManagerServiceAIDL");
			remoteBinder.transact(2, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void registerCallback(KAPManagerClient client)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.drarivik.kwifi.aidl.KAPManagerServiceAIDL");
			// A null client is sent as a null binder. The stub then gets null from asInterface and
			// passes null on to registerCallback.
			IBinder binder = null;
			if (client != null) {
				binder = client.asBinder();
			}
			data.writeStrongBinder(binder);
			remoteBinder.transact(3, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}

	}

	@Override
	public final void unregisterCallback(KAPManagerClient client)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.drarivik.kwifi.aidl.KAPManagerServiceAIDL");
			// Null handling is the same as in registerCallback. The stub turns the binder back
			// into a client with KAPManagerClientStub.asInterface.
			IBinder binder = null;
			if (client != null) {
				binder = client.asBinder();
			}
			data.writeStrongBinder(binder);
			remoteBinder.transact(4, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final List<KConfig> getConfigs() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.drarivik.kwifi.aidl.KAPManagerServiceAIDL");
			remoteBinder.transact(5, data, reply, 0);
			reply.readException();
			// The list is built from the reply with KConfig.CREATOR, matching the writeTypedList
			// the stub performs after writeNoException. It is read before the finally block
			// recycles the reply.
			return reply.createTypedArrayList(KConfig.CREATOR);
		} finally {
			reply.recycle();
			data.recycle();
		}

	}

	@Override
	public final void putConfig(String key, String values) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.drarivik.kwifi.aidl.KAPManagerServiceAIDL");
			// Key comes first, then value, and the stub reads the two strings in this order.
			data.writeString(key);
			data.writeString(values);
			remoteBinder.transact(6, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

}
