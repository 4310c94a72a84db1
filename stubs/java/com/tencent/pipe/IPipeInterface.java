/*
 * Stand-in for the app store app's pipe service interface (com.tencent.pipe, not available here):
 * the binder interface PipeServiceConnector talks to once the store app's service is bound. The
 * store app is absent here, so nothing binds and events wait.
 */
package com.tencent.pipe;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface IPipeInterface extends IInterface {
    void sendEvent(int event, Map params) throws RemoteException;

    abstract class Stub extends Binder implements IPipeInterface {
        private static final String DESCRIPTOR = "com.tencent.pipe.IPipeInterface";
        private static final int TRANSACTION_SEND_EVENT = IBinder.FIRST_CALL_TRANSACTION;

        public static IPipeInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPipeInterface) {
                return (IPipeInterface) local;
            }
            return new IPipeInterface() {
                @Override
                public void sendEvent(int event, Map params) throws RemoteException {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        data.writeInt(event);
                        data.writeMap(params);
                        binder.transact(TRANSACTION_SEND_EVENT, data, reply, 0);
                        reply.readException();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }

                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}
