/*
 * Client-side proxy that forwards notifyStatus across a binder. It packs the descriptor token and
 * three ints into a parcel, sends transaction code 1, and rethrows any exception the remote side
 * reported. KAPManagerClientStub.onTransact reads the same fields in the same order.
 */
package com.drarivik.kwifi.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class KAPManagerClientProxy // Proxy为类型的实现，代理
	implements KAPManagerClient
{
	private IBinder remoteBinder; // 远程的Binder对象

	public final IBinder asBinder()
	{
		return remoteBinder;
	}

	KAPManagerClientProxy(IBinder remote)
	{
		remoteBinder = remote;
	}

	public final void notifyStatus(int i, int connected, int isOther)
		throws RemoteException
	{
		Parcel data = Parcel.obtain(); // 数据
		Parcel reply = Parcel.obtain(); // 回复
		try
		{
			data.writeInterfaceToken("com.drarivik.kwifi.aidl.KAPManagerClientAIDL"); // 写入接口
			data.writeInt(i); // 写入i
			data.writeInt(connected);
			data.writeInt(isOther);
			remoteBinder.transact(0x00000001, data, reply, 0); // 传输输入输出（0x00000001
																// 唯一标识）
			reply.readException(); // 从回复中读取异常
		}
		finally
		{
			reply.recycle(); // 重置回复
			data.recycle(); // 重置数据
		}
	}
}
