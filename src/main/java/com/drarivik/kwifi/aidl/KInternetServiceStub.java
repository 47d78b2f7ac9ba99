/*
 * Service-side binder base for KInternetService: a concrete subclass implements the seven methods,
 * and onTransact decodes incoming parcels, calls those methods and writes the results back.
 * asInterface is the client entry point. It returns the local object when the binder belongs to
 * the same process, or wraps a remote binder in KInternetServiceProxy. Transaction codes come from
 * the TRANSACTION_ constants, which the proxy hard-codes as 1 to 7, so both sides must keep this
 * numbering and field order in step.
 */
package com.drarivik.kwifi.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.kwifi.logic.internet.KCheckBase;
import com.drarivik.kwifi.logic.internet.KSecurityInfo;

public abstract class KInternetServiceStub extends Binder
        implements KInternetService {
    private static final String KINTERNETSERVICEAIDL = "com.drarivik.kwifi.aidl.KInternetServiceAIDL";

    /** Construct the stub and attach it to the interface. */
    public KInternetServiceStub() {
        // Registers this object under the descriptor so that queryLocalInterface in the same
        // process returns it instead of a proxy.
        attachInterface(this, KINTERNETSERVICEAIDL);
    }

    /**
     * Cast an IBinder object into an com.drarivik.kwifi.aidl.KInternetService
     * interface, generating a proxy if needed.
     */
    public static KInternetService asInterface(IBinder obj) {
        // A null binder yields null, so callers must check the result.
        if ((obj == null)) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(KINTERNETSERVICEAIDL);
        // A local hit means caller and service share a process; the object is used directly and
        // its calls skip parceling.
        if (((iin != null) && (iin instanceof KInternetService))) {
            return ((KInternetService) iin);
        }
        return new KInternetServiceProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply,
            int flags) throws RemoteException {
        switch (code) {
            // Answers the framework's descriptor query with the same string the proxy writes as
            // its token.
            case INTERFACE_TRANSACTION: {
                reply.writeString(KINTERNETSERVICEAIDL);
                return true;
            }

            case TRANSACTION_getSsid: {
                // Each case first checks the token the proxy wrote; a mismatched descriptor makes
                // enforceInterface throw SecurityException.
                data.enforceInterface(KINTERNETSERVICEAIDL);
                String result = this.getSsid();
                // writeNoException must come before the result because the proxy calls
                // readException first and then reads the value.
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case TRANSACTION_getStatus: {
                data.enforceInterface(KINTERNETSERVICEAIDL);
                int result = this.getStatus();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case TRANSACTION_isNotifyShown: {
                data.enforceInterface(KINTERNETSERVICEAIDL);
                boolean result = this.isNotifyShown();
                reply.writeNoException();
                reply.writeInt(((result) ? (1) : (0)));
                return true;
            }
            case TRANSACTION_updateState: {
                data.enforceInterface(KINTERNETSERVICEAIDL);
                // Reads in the proxy's write order: the boolean as an int, then the SSID, then the
                // signal.
                boolean netstate = (0 != data.readInt());
                String ssid = data.readString();
                int signal = data.readInt();
                this.updateState(netstate, ssid,signal);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getCheckResult: {
                data.enforceInterface(KINTERNETSERVICEAIDL);
                KCheckBase _result = this.getCheckResult();
                reply.writeNoException();
                // Writes 1 and then the object, or just 0 for null; this is the marker the proxy
                // tests before using the CREATOR.
                if ((_result != null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply,
                            android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_getSecurityInfo: {
                data.enforceInterface(KINTERNETSERVICEAIDL);
                KSecurityInfo _result = this.getSecurityInfo();
                reply.writeNoException();
                if ((_result != null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply,
                            android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_getSecurityLevel: {
                data.enforceInterface(KINTERNETSERVICEAIDL);
                int result = this.getSecurityLevel();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            default: {
                // Unknown codes go to Binder.onTransact, which handles the framework's own codes
                // and otherwise returns false.
                return super.onTransact(code, data, reply, flags);
            }
        }
    }

    static final int TRANSACTION_getSsid = (IBinder.FIRST_CALL_TRANSACTION + 0);

    static final int TRANSACTION_getStatus = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_isNotifyShown = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_updateState = (IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_getCheckResult = (IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_getSecurityInfo = (IBinder.FIRST_CALL_TRANSACTION + 5);
    /**
     * FIRST_CALL_TRANSACTION is 1, so this is 7, matching the literal code in
     * KInternetServiceProxy.getSecurityLevel.
     */
    static final int TRANSACTION_getSecurityLevel = (IBinder.FIRST_CALL_TRANSACTION + 6);
}
