/*
 * Binder interface for sending EventModel tracking events and flush requests to a receiver that
 * may live in another process. Stub.asInterface returns the local implementation when the binder
 * belongs to this process, otherwise it wraps the binder in a Proxy. Proxy writes the interface
 * token and arguments into a Parcel and calls transact, with code 1 for clientSendMessage and code
 * 2 for flush.
 */
package com.quatavo.trackservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface TrackerReceiver extends IInterface {

    void clientSendMessage(EventModel eventMessage) throws RemoteException;
    void flush() throws RemoteException;

    abstract class Stub extends Binder implements TrackerReceiver {
        public static TrackerReceiver asInterface(IBinder obj) {
            if (obj == null)
                return null;
            // queryLocalInterface returns an object only when one was attached to this binder
            // under the same descriptor in this process.
            android.os.IInterface iInterface = obj.queryLocalInterface("com.quatavo.trackservice.TrackerReceiver");
            if (iInterface == null || !(iInterface instanceof TrackerReceiver))
                return new Proxy(obj);
            return (TrackerReceiver) iInterface;
        }

        private static class Proxy implements TrackerReceiver {
            private IBinder remote;

            Proxy(IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void clientSendMessage(EventModel eventMessage) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.quatavo.trackservice.TrackerReceiver");
                    // The leading 1 or 0 tells the receiver whether an EventModel follows, so a
                    // null message can also be sent.
                    if (eventMessage != null) {
                        data.writeInt(1);
                        eventMessage.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 makes the call synchronous; readException rethrows any exception the
                    // remote side wrote into the reply.
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels are returned to the pool even when transact or readException
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void flush() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.quatavo.trackservice.TrackerReceiver");
                    remote.transact( 2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
