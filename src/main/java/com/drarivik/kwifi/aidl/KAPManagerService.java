/*
 * Binder interface for controlling the access-point manager service. Callers can start and stop
 * it, register or unregister KAPManagerClient callbacks, read its KConfig list, and set a string
 * key to a value. Each method declares RemoteException for failures across processes.
 */
package com.drarivik.kwifi.aidl;

import android.os.IInterface;
import android.os.RemoteException;

import com.drarivik.kwifi.logic.KConfig;

import java.util.List;

public interface KAPManagerService
	extends IInterface
{
	public abstract void start() // 开始服务
		throws RemoteException;

	public abstract void stop() // 停止服务
		throws RemoteException;

	public abstract void registerCallback(KAPManagerClient kapManagerClient)// 注册回调
		throws RemoteException;

	public abstract void unregisterCallback(KAPManagerClient kapManagerClient) // 注销回调
		throws RemoteException;

	public abstract List<KConfig> getConfigs() // 配置列表
		throws RemoteException;

	public abstract void putConfig(String key, String value) // 配置设置信息
		throws RemoteException;
}
