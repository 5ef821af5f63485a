/*
 * Binder interface for a single callback, response(action, Bundle), that is delivered from one
 * process to another. Proxy is the sending side: it writes the interface token, the action string,
 * then an int flag 1 followed by the Bundle, or 0 when there is none, and transacts with
 * FLAG_ONEWAY, so the caller neither waits nor receives a reply. Stub is the receiving side:
 * onTransact checks the token, reads the fields back in the same order and calls response on the
 * implementation. A static default implementation can stand in when a transaction is not
 * delivered.
 */
package cn.renleno.common.ipc;

import android.os.Bundle;
import android.os.RemoteException;

public interface IAidlCallback extends android.os.IInterface {
    java.lang.String DESCRIPTOR = "cn.renleno.common.ipc.IAidlCallback";

    //     抽象类,它实现了该接口，返回stub 以便提供Binder 对象，被称为桩，是为了和AIDL通讯提供基础
    public static abstract class Stub extends android.os.Binder implements cn.renleno.common.ipc.IAidlCallback {
        /**
         * Must be the same on both sides, because onTransact dispatches on this number to decode a
         * response call.
         */
        static final int TRANSACTION_response = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // can return it directly within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * 用于将服务端的Binder 对象转换成Client 端所需要的AIDL 接口类型的对象，如果是同进程调用，返回本地接口对象本身，如果是跨进程调用，返回Stub.Proxy
         *
         * @param obj 服务端返回的IBinder类型对象
         * @return
         */
        public static cn.renleno.common.ipc.IAidlCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && (iInterface instanceof cn.renleno.common.ipc.IAidlCallback))
                return (cn.renleno.common.ipc.IAidlCallback) iInterface;
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // INTERFACE_TRANSACTION is answered with the descriptor so a peer can check
                    // which interface this binder serves.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_response: {
                    // Throws SecurityException when the token written by writeInterfaceToken
                    // doesn't match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    android.os.Bundle _arg1;
                    // The int flag mirrors Proxy: non-zero means a Bundle follows, and zero means
                    // params is null.
                    if ((0 != data.readInt())) {
                        _arg1 = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    this.response(_arg0, _arg1);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Throws if a default is already set, even when impl is null; otherwise a null impl
         * returns false and leaves nothing set.
         */
        public static boolean setDefaultImpl(IAidlCallback impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IAidlCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements IAidlCallback {
            public static IAidlCallback sDefaultImpl;
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void response(java.lang.String action, android.os.Bundle params) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(action);
                    if ((params != null)) {
                        _data.writeInt(1);
                        params.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

//                    会回调服务端 onTransact 方法，服务端进程运行在 Binder 线程池
                    boolean _status = mRemote.transact(Stub.TRANSACTION_response, _data, null, android.os.IBinder.FLAG_ONEWAY);
//                    远程调用失败时交给默认实现处理
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().response(action, params);
                        return;
                    }
                    return;
                } finally {
                    // Recycled in finally so the pooled parcel goes back even when transact
                    // throws.
                    _data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation whose asBinder is null; it can serve as the default given to
     * setDefaultImpl.
     */
    class Default implements IAidlCallback {
        @Override
        public void response(String action, Bundle params) throws RemoteException {

        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }

    public void response(java.lang.String action, android.os.Bundle params) throws android.os.RemoteException;
}
