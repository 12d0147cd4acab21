/*
 * Defines a Binder contract with three calls: setTag with a String (code 1), registerListener with
 * a FloatListener (code 2) and setEnabled with a boolean (code 3). Proxy writes the interface
 * token, then the argument, and sends the matching code. Stub.onTransact reads them back in that
 * same order and calls the local implementation. The listener crosses as a binder, and the
 * receiver rebuilds it with FloatListener.Stub.asInterface, so a listener in another process
 * arrives as a Proxy that can call onFloatUpdate back. Each code and argument layout must stay
 * identical in Proxy and onTransact.
 */
package com.taltevan.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FloatManager extends IInterface {
    abstract class Stub extends Binder implements FloatManager {
        public Stub() {
            attachInterface(this, "com.taltevan.core.FloatManager");
        }

        public static FloatManager asInterface(IBinder binder) {
            FloatManager floatManager;
            if (binder == null) {
                floatManager = null;
            } else {
                IInterface localInterface = binder.queryLocalInterface("com.taltevan.core.FloatManager");
                if ((localInterface == null) || !(localInterface instanceof FloatManager)) {
                    floatManager = new Proxy(binder);
                } else {
                    floatManager = ((FloatManager) localInterface);
                }
            }

            return floatManager;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel request, Parcel reply, int flags) throws RemoteException {
            boolean result = true;
            // Declared outside the switch but only assigned and used in case 2.
            FloatListener data = null;
            switch(code) {
                case 1: {
                    request.enforceInterface("com.taltevan.core.FloatManager");
                    // A null tag written by the Proxy comes back here as null, so setTag can
                    // receive null.
                    this.setTag(request.readString());
                    reply.writeNoException();
                    break;
                }
                case 2: {
                    request.enforceInterface("com.taltevan.core.FloatManager");
                    // A null listener travels as a null binder, and asInterface(null) returns
                    // null, so registerListener may be called with null.
                    data = FloatListener.Stub.asInterface(request.readStrongBinder());
                    this.registerListener(data);
                    reply.writeNoException();
                    break;
                }
                case 3: {
                    request.enforceInterface("com.taltevan.core.FloatManager");
                    // Any nonzero int reads as true. For example, the Proxy writes 1 for true,
                    // giving true here, and 0 for false, giving false.
                    boolean enabled = (request.readInt()) != 0 ? true : false;
                    this.setEnabled(enabled);
                    reply.writeNoException();
                    break;
                }
                // IBinder.INTERFACE_TRANSACTION
                case 1598968902: {
                    reply.writeString("com.taltevan.core.FloatManager");
                    break;
                }
                // Unknown codes fall through to Binder's default handling, whose return value
                // becomes the result.
                default: {
                    result = super.onTransact(code, request, reply, flags);
                }
            }

            return result;
        }

        private static class Proxy implements FloatManager {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setTag(String tag) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken("com.taltevan.core.FloatManager");
                    // The String has to follow the token because onTransact reads the token first
                    // and the string second.
                    request.writeString(tag);
                    remote.transact(1, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            @Override
            public void registerListener(FloatListener listener) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken("com.taltevan.core.FloatManager");
                    // A null listener is sent as a null binder instead of calling asBinder on it.
                    request.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(2, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            @Override
            public void setEnabled(boolean enabled) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken("com.taltevan.core.FloatManager");
                    // The boolean is encoded as 1 or 0, matching the nonzero test in onTransact.
                    request.writeInt(enabled ? 1 : 0);
                    remote.transact(3, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }
        }
    }

    /**
     * Transaction numbers are fixed in Stub and Proxy, not by the order these methods are
     * declared.
     */
    void registerListener(FloatListener listener) throws RemoteException;

    void setEnabled(boolean enabled) throws RemoteException;

    void setTag(String tag) throws RemoteException;
}
