/*
 * Receiving side of the KAPManagerClient binder: a subclass implements notifyStatus, and
 * onTransact unpacks incoming transaction 1 into that call. asInterface turns an IBinder into a
 * KAPManagerClient, returning the local object when it lives in this process and a
 * KAPManagerClientProxy otherwise.
 */
package com.drarivik.kwifi.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class KAPManagerClientStub extends Binder
	implements KAPManagerClient
{
	/**
	 * A null binder yields null. queryLocalInterface finds an object only when a binder in this
	 * process was attached with the same descriptor, and in that case calls skip parceling.
	 */
	public static KAPManagerClient asInterface(IBinder binder)
	{
		IInterface iinterface;
		if (binder == null)
			iinterface = null;
		else
			if ((iinterface = binder.queryLocalInterface("com.drarivik.kwifi.aidl.KAPManagerClientAIDL")) == null
				|| !(iinterface instanceof KAPManagerClient))
			{
				iinterface = new KAPManagerClientProxy(binder);
				return (KAPManagerClient)iinterface;
			}
			else
				return (KAPManagerClient)iinterface;
		return (KAPManagerClient)iinterface;
	}

	@Override
	public IBinder asBinder()
	{
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
		throws RemoteException
	{
		switch (code)
		{
			// Answers a descriptor query with the interface name.
			case INTERFACE_TRANSACTION:
				reply.writeString("com.drarivik.kwifi.aidl.KAPManagerClientAIDL");
				return true;
			case 1:
				// enforceInterface rejects a parcel whose token differs from the descriptor. The
				// three ints are read in the order the proxy wrote them.
				data.enforceInterface("com.drarivik.kwifi.aidl.KAPManagerClientAIDL");
				notifyStatus(data.readInt(), data.readInt(), data.readInt());
				reply.writeNoException();
				return true;
			default:
				return super.onTransact(code, data, reply, flags);
		}
	}

	public KAPManagerClientStub()
	{
		attachInterface(this, "com.drarivik.kwifi.aidl.KAPManagerClientAIDL");
	}
}
