/*
 * Service-side base for KAPScannerService. onTransact decodes transactions 1 to 6 into the
 * interface methods and writes each boolean result as an int after the exception marker.
 * asInterface returns the local object when the binder belongs to this process and otherwise wraps
 * it in KAPScannerServiceProxy, so callers use the same interface in either case.
 */
package com.drarivik.kwifi.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.kwifi.interfaces.IKWiFiInfo;

import java.util.List;

public abstract class KAPScannerServiceStub extends Binder implements
		KAPScannerService {
	public static KAPScannerService asInterface(IBinder binder) {
		KAPScannerService service = null;
		if (binder == null) {
			service = null;
		} else {
			IInterface iinterface = binder
					.queryLocalInterface("com.drarivik.kwifi.aidl.KAPScannerServiceAIDL");
			if (iinterface != null && iinterface instanceof KAPScannerService) {
				service = (KAPScannerService) iinterface;
			} else {
				service = new KAPScannerServiceProxy(binder);
			}
		}
		return service;
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		// Replies with the descriptor.
		case INTERFACE_TRANSACTION:
			reply.writeString("com.drarivik.kwifi.aidl.KAPScannerServiceAIDL");
			return true;
		// Codes do not follow the interface's declaration order: 2 is stopScanning and 3 is
		// requestScan. Callers must send these exact numbers.
		case 1:
			data.enforceInterface("com.drarivik.kwifi.aidl.KAPScannerServiceAIDL");
			boolean isScanning = startScan();
			reply.writeNoException();
			// Booleans travel as ints, 1 for true and 0 for false. A caller must read the
			// exception marker first and then test the int for nonzero.
			reply.writeInt(isScanning ? 1 : 0);
			return true;
		case 2:
			data.enforceInterface("com.drarivik.kwifi.aidl.KAPScannerServiceAIDL");
			boolean stopped = stopScanning();
			reply.writeNoException();
			reply.writeInt(stopped ? 1 : 0);
			return true;
		case 3:
			data.enforceInterface("com.drarivik.kwifi.aidl.KAPScannerServiceAIDL");
			// The requestNow flag arrives as an int, and any nonzero value counts as true; for
			// example, 2 becomes true.
			boolean requestScan = requestScan(data.readInt() != 0);
			reply.writeNoException();
			reply.writeInt(requestScan ? 1 : 0);
			return true;
		case 4:
			data.enforceInterface("com.drarivik.kwifi.aidl.KAPScannerServiceAIDL");
			List<IKWiFiInfo> scanResults = getScanResults();
			reply.writeNoException();
			// Results are written with writeTypedList, which requires IKWiFiInfo to be Parcelable
			// so that each element can be flattened.
			reply.writeTypedList(scanResults);
			return true;
		case 5:
			data.enforceInterface("com.drarivik.kwifi.aidl.KAPScannerServiceAIDL");
			// setForceUpdate writes no result, so the reply holds only the exception marker.
			setForceUpdate(data.readInt() != 0);
			reply.writeNoException();
			return true;
		case 6:
			data.enforceInterface("com.drarivik.kwifi.aidl.KAPScannerServiceAIDL");
			boolean forceUpdate = isForceUpdate();
			reply.writeNoException();
			reply.writeInt(forceUpdate ? 1 : 0);
			return true;
		default:
			return super.onTransact(code, data, reply, flags);
		}

	}

	public KAPScannerServiceStub() {
		this.attachInterface(this,"com.drarivik.kwifi.aidl.KAPScannerServiceAIDL");
	}
}
