/*
 * Defines a Binder contract for a single argument-free notification. Stub is the receiving side:
 * onTransact checks the interface token and then calls onFloatUpdate. Proxy is the sending side:
 * it writes the token into a Parcel and calls transact on the remote binder. asInterface chooses
 * between them, returning the local object for a binder in the same process and wrapping any other
 * binder in a Proxy.
 */
package com.taltevan.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface with a single call, onFloatUpdate, sent as transaction code 1 under the
 * descriptor "com.taltevan.core.FloatListener".
 */
public interface FloatListener extends IInterface {
    abstract class Stub extends Binder implements FloatListener {
        public Stub() {
            // Registering under this descriptor lets queryLocalInterface return this same object,
            // so callers in the same process skip marshalling.
            attachInterface(this, "com.taltevan.core.FloatListener");
        }

        public static FloatListener asInterface(IBinder binder) {
            FloatListener floatListener;
            if (binder == null) {
                floatListener = null;
            } else {
                IInterface localInterface = binder.queryLocalInterface("com.taltevan.core.FloatListener");
                // The instanceof guard means a local interface of some other type is still reached
                // through a Proxy rather than being cast.
                if ((localInterface == null) || !(localInterface instanceof FloatListener)) {
                    floatListener = new Proxy(binder);
                } else {
                    floatListener = ((FloatListener) localInterface);
                }
            }

            return floatListener;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel request, Parcel reply, int flags) throws RemoteException {
            boolean result = true;
            switch (code) {
                case 1:
                    // enforceInterface throws SecurityException when the caller's token does not
                    // match this descriptor, so onFloatUpdate never runs for a mismatched request.
                    request.enforceInterface("com.taltevan.core.FloatListener");
                    this.onFloatUpdate();
                    // The Proxy's readException reads this marker, so the call returns normally on
                    // the sending side.
                    reply.writeNoException();
                    break;
                // IBinder.INTERFACE_TRANSACTION
                case 1598968902:
                    reply.writeString("com.taltevan.core.FloatListener");
                    break;
                default:
                    result = super.onTransact(code, request, reply, flags);
                    break;
            }

            return result;
        }

        private static class Proxy implements FloatListener {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onFloatUpdate() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken("com.taltevan.core.FloatListener");
                    // Flags 0 make the call synchronous: it blocks until the Stub has written its
                    // reply.
                    remote.transact(1, request, reply, 0);
                    reply.readException();
                } finally {
                    // Recycling in finally returns both Parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    request.recycle();
                }
            }
        }
    }

    void onFloatUpdate() throws RemoteException;
}
