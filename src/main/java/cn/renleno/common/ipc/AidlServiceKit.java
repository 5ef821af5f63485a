/*
 * Binds to a service found by package name and intent action, and wraps the IBinder it returns as
 * an IAidlCommon that receives listener registration, requests and actions. onServiceConnected
 * stores the interface, links a death recipient and calls initComplete; binderDied unlinks and
 * runs init again with the saved package, action and listener, which binds anew. Forwarding
 * methods check for a live binder first and otherwise do nothing, with doAction returning an empty
 * Bundle. unBindService ends the binding and clears the saved state.
 */
package cn.renleno.common.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class AidlServiceKit {
    private static final String TAG = AidlServiceKit.class.getSimpleName();
    private Context mContext;
    private String mAction;
    private String mPackageName;
    private boolean isBinder;
    private OnInitStateListener onInitStateListener;
    private IAidlCommon mIAidlCommon;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            isBinder = true;
            // bindService delivers this callback asynchronously; until it runs, mIAidlCommon is
            // null and every forwarding call is a no-op.
            mIAidlCommon = IAidlCommon.Stub.asInterface(service);
            try {
                // A failure to link, such as a binder that is already dead, is only logged;
                // initComplete is still called.
                service.linkToDeath(mDeathRecipient, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (onInitStateListener != null) {
                onInitStateListener.initComplete();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.e(TAG, "binderDied ");
            // unBindService clears mIAidlCommon, so a death after unbinding returns here instead
            // of calling init with a null context.
            if (mIAidlCommon == null) return;
            mIAidlCommon.asBinder().unlinkToDeath(mDeathRecipient, 0);
            init(mContext, mPackageName, mAction, onInitStateListener);
        }
    };

    public void init(Context context, String packageName, String action) {
        init(context, packageName, action, null);
    }

    public void init(Context context, String packageName, String action, OnInitStateListener onInitStateListener) {
        mContext = context;
        mPackageName = packageName;
        mAction = action;
        this.onInitStateListener = onInitStateListener;
        Intent intent = new Intent();
        intent.setPackage(packageName);
        intent.setAction(action);
        // The intent names a package and an action; BIND_AUTO_CREATE starts the service if it is
        // not already running.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // The connection is registered from here on, connected or not, so unBindService releases it.
        isBinder = true;
    }

    public void unBindService(Context context) throws Exception {
        // Guarded by isBinder, so calls after the first do nothing until init runs again.
        if (isBinder) {
            context.unbindService(serviceConnection);
            mIAidlCommon = null;
            mContext = null;
            mPackageName = null;
            mAction = null;
            onInitStateListener = null;
            isBinder = false;
        }
    }

    public void addListener(IAidlCallback listener) throws RemoteException {
        if (mIAidlCommon != null && mIAidlCommon.asBinder().isBinderAlive()) {
            mIAidlCommon.addListener(listener);
        }
    }

    public void removeListener(IAidlCallback listener) throws RemoteException {
        if (mIAidlCommon != null && mIAidlCommon.asBinder().isBinderAlive()) {
            mIAidlCommon.removeListener(listener);
        }
    }

    public void request(String action) throws RemoteException {
        request(action, null);
    }

    public void request(String action, Bundle params) throws RemoteException {
        if (mIAidlCommon != null && mIAidlCommon.asBinder().isBinderAlive()) {
            mIAidlCommon.request(action, params == null ? new Bundle() : params);
        }
    }

    public Bundle doAction(String action) throws RemoteException {
        return doAction(action, null);
    }

    public Bundle doAction(String action, Bundle params) throws RemoteException {
        // An empty Bundle is returned both when the service is not connected and when the remote
        // returns one.
        return mIAidlCommon != null && mIAidlCommon.asBinder().isBinderAlive() ? mIAidlCommon.doAction(action, params == null ? new Bundle() : params) : new Bundle();
    }

    public interface OnInitStateListener {
        void initComplete();
    }
}
