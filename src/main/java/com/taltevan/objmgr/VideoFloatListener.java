/*
 * Binder interface that carries video float-window events between processes: a listener handoff,
 * progress updates and a finish signal. Stub receives incoming transactions and dispatches them to
 * the abstract methods an implementation supplies. Proxy turns each method call into a Parcel sent
 * through a remote IBinder. Both sides must agree on the descriptor, the transaction codes and the
 * order of the values written to and read from each Parcel.
 */
package com.taltevan.objmgr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.taltevan.core.FloatListener;

/**
 * 视频悬浮窗的跨进程监听接口
 *
 */
public interface VideoFloatListener extends IInterface
{
    void onCallback(FloatListener listener) throws RemoteException;

    void onProgress(int current, int total, String id, int status) throws RemoteException;

    void onFinished() throws RemoteException;

    abstract class Stub extends Binder implements VideoFloatListener
    {
        /**
         * Each Proxy call writes this interface token and each Stub case checks it with
         * enforceInterface, so a caller that writes another string is rejected.
         */
        private static final String DESCRIPTOR = "com.taltevan.objmgr.VideoFloatListener";

        /**
         * The codes run consecutively from FIRST_CALL_TRANSACTION (onCallback, then +1, then +2),
         * so Proxy and Stub must use the same numbering.
         */
        static final int TRANSACTION_onCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onProgress = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onFinished = IBinder.FIRST_CALL_TRANSACTION + 2;
        public Stub()
        {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // find it when caller and stub share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        @SuppressWarnings({"UnusedDeclaration"})
        public static VideoFloatListener asInterface(IBinder obj)
        {
            if (obj == null)
                return null;
            // A matching local interface means the binder lives in this process, so it is used
            // directly with no Parcel round trip; otherwise a Proxy wraps the remote binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            //noinspection SimplifiableIfStatement
            if (iin != null && iin instanceof VideoFloatListener)
                return (VideoFloatListener) iin;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the binder that the proxy wrote with writeStrongBinder and wraps it as
                    // a FloatListener for the implementation.
                    FloatListener listener = FloatListener.Stub.asInterface(data.readStrongBinder());
                    onCallback(listener);
                    // writeNoException marks a normal reply, so the caller's readException returns
                    // without throwing.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onProgress:
                    data.enforceInterface(DESCRIPTOR);
                    // Values are read in the order Proxy.onProgress writes them: current, total,
                    // id, then status. Changing one side alone shifts every later field.
                    int current = data.readInt();
                    int total = data.readInt();
                    String id = data.readString();
                    int status = data.readInt();
                    onProgress(current, total, id, status);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onFinished:
                    data.enforceInterface(DESCRIPTOR);
                    onFinished();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements VideoFloatListener
        {
            private IBinder remote;
            Proxy(IBinder remote)
            {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return remote;
            }

            @Override
            public void onCallback(FloatListener listener) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder instead of failing on asBinder().
                    data.writeStrongBinder((listener != null ? listener.asBinder() : null));
                    // Flags 0 make this a blocking call that waits for the stub's reply.
                    remote.transact(TRANSACTION_onCallback, data, reply, 0);
                    // Rethrows on this side an exception that the remote side wrote into the
                    // reply.
                    reply.readException();
                } finally {
                    // Both Parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onProgress(int current, int total, String id, int status) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(current);
                    data.writeInt(total);
                    data.writeString(id);
                    data.writeInt(status);
                    remote.transact(TRANSACTION_onProgress, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFinished() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onFinished, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
