/*
 * Defines a Binder interface of four calls together with its marshalling code. Stub.asInterface
 * gives a caller either the local object or a Proxy. The Proxy writes the descriptor token, the
 * arguments and a transaction code into a Parcel. Stub.onTransact, on the serving side, checks the
 * token, reads the arguments back in the same order, calls the implementation and writes the
 * reply. Listeners travel as binders and are rebuilt with IAidlCallback.Stub.asInterface. Bundles
 * cross as a presence flag followed by the Bundle, using writeBundle and readBundle, which both
 * sides share.
 */
package cn.renleno.common.ipc;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Common IPC interface over Binder: listener registration, one-way requests and actions that
 * return a Bundle.
 */
public interface IAidlCommon extends android.os.IInterface {
    /**
     * Both processes must use the same descriptor.
     */
    java.lang.String DESCRIPTOR = "cn.renleno.common.ipc.IAidlCommon";

    public static abstract class Stub extends android.os.Binder implements cn.renleno.common.ipc.IAidlCommon {
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION and must match in both processes.
         * Reordering them would route one call to another method.
         */
        static final int TRANSACTION_addListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_removeListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_request = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_doAction = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);

        public Stub() {
            // attachInterface registers this object under DESCRIPTOR. That is what lets
            // queryLocalInterface in asInterface find it within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * 同进程调用返回本地接口对象本身，跨进程调用返回Stub.Proxy
         */
        public static cn.renleno.common.ipc.IAidlCommon asInterface(android.os.IBinder obj) {
            // A null binder gives a null interface rather than a Proxy around nothing.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && (iInterface instanceof cn.renleno.common.ipc.IAidlCommon))
                return (cn.renleno.common.ipc.IAidlCommon) iInterface;
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's descriptor query. Answering with
                // DESCRIPTOR lets a client check which interface the binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_addListener: {
                    // enforceInterface throws SecurityException when the token that the Proxy
                    // wrote with writeInterfaceToken is not DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    // The caller's binder is wrapped back into an IAidlCallback. A null binder
                    // reaches addListener as null.
                    this.addListener(cn.renleno.common.ipc.IAidlCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeListener: {
                    data.enforceInterface(DESCRIPTOR);
                    this.removeListener(cn.renleno.common.ipc.IAidlCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_request: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0 = data.readString();
                    // Arguments are read in the order transactAction wrote them: the action
                    // string, then the flagged Bundle.
                    android.os.Bundle _arg1 = readBundle(data);
                    this.request(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_doAction: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0 = data.readString();
                    android.os.Bundle _arg1 = readBundle(data);
                    android.os.Bundle _result = this.doAction(_arg0, _arg1);
                    reply.writeNoException();
                    // The result goes after the no-exception header because the Proxy calls
                    // readException before readBundle. Swapping the order would misread the reply.
                    writeBundle(reply, _result);
                    return true;
                }
                default: {
                    // Unknown codes fall through to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * A Bundle goes as an int flag of 1 or 0, then the Bundle only when the flag is 1.
         */
        static void writeBundle(android.os.Parcel parcel, android.os.Bundle bundle) {
            // A null Bundle is written as the single int 0. A non-null one is written as 1
            // followed by its contents, and readBundle must consume exactly this layout.
            if ((bundle != null)) {
                parcel.writeInt(1);
                bundle.writeToParcel(parcel, 0);
            } else {
                parcel.writeInt(0);
            }
        }

        static android.os.Bundle readBundle(android.os.Parcel parcel) {
            // Any nonzero flag means a Bundle follows. On 0, nothing more is read and null is
            // returned.
            return (0 != parcel.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(parcel) : null;
        }

        private static class Proxy implements IAidlCommon {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                // Returns the remote binder, not this Proxy, so callers get the object that
                // actually crosses processes.
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void addListener(IAidlCallback listener) throws RemoteException {
                transactListener(TRANSACTION_addListener, listener);
            }

            @Override
            public void removeListener(IAidlCallback listener) throws RemoteException {
                transactListener(TRANSACTION_removeListener, listener);
            }

            private void transactListener(int code, IAidlCallback listener) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder, which the serving side turns back
                    // into null.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Flags 0 makes the call synchronous, so it blocks until onTransact returns.
                    // readException then rethrows any exception the serving side reported.
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels are recycled in finally so that a RemoteException from transact
                    // does not leak them.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void request(java.lang.String action, android.os.Bundle params) throws RemoteException {
                transactAction(Stub.TRANSACTION_request, action, params);
            }

            @Override
            public android.os.Bundle doAction(java.lang.String action, android.os.Bundle params) throws RemoteException {
                return transactAction(Stub.TRANSACTION_doAction, action, params);
            }

            /**
             * Sends the action and its params; only doAction's reply carries a Bundle back.
             */
            private android.os.Bundle transactAction(int code, java.lang.String action, android.os.Bundle params) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(action);
                    writeBundle(_data, params);
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    // request also waits for the reply but reads nothing after the exception
                    // header, because onTransact writes no result for it.
                    return code == Stub.TRANSACTION_doAction ? readBundle(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public void addListener(IAidlCallback listener) throws RemoteException;

    public void removeListener(IAidlCallback listener) throws RemoteException;

    /**
     * Through the Proxy this still waits for the serving side's request() to return; only no
     * result comes back.
     */
    public void request(java.lang.String action, Bundle params) throws RemoteException;

    /**
     * The returned Bundle may be null, and the flag encoding carries that null across the process
     * boundary.
     */
    public Bundle doAction(java.lang.String action, Bundle params) throws RemoteException;
}
