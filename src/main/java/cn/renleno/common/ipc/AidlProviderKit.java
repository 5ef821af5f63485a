/*
 * Connects to a remote IAidlCommon by querying a ContentProvider URI and taking the IBinder stored
 * under the key "value" in the returned cursor's extras, then forwards listener registration,
 * requests and actions to it. A death recipient re-runs init with the saved context, URI and
 * listener when the remote binder dies, so the link is rebuilt without the caller's help. Each
 * forwarding method first checks that a binder exists and is alive; otherwise it does nothing, and
 * doAction returns an empty Bundle.
 */
package cn.renleno.common.ipc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class AidlProviderKit {
    private static final String TAG = AidlProviderKit.class.getSimpleName();
    private Context mContext;
    private String mUriString;
    private OnInitStateListener onInitStateListener;
    private IAidlCommon mIAidlCommon;

    /**
     * Unlinks the dead binder before reconnecting so the old registration is not kept; a null
     * mIAidlCommon, as after release, stops it from reconnecting at all.
     */
    private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.e(TAG, "binderDied ");
            if (mIAidlCommon == null) return;
            mIAidlCommon.asBinder().unlinkToDeath(mDeathRecipient, 0);
            init(mContext, mUriString, onInitStateListener);
        }
    };

    @SuppressLint("NewApi")
    public void init(Context context, String uriString) {
        init(context, uriString, null);
    }

    @SuppressLint("NewApi")
    public void init(Context context, String uriString, OnInitStateListener onInitStateListener) {
        mContext = context;
        mUriString = uriString;
        this.onInitStateListener = onInitStateListener;
        // If the query returns no cursor, no extras or no binder, mIAidlCommon keeps its previous
        // value and initComplete is not called.
        Cursor provider = context.getContentResolver().query(Uri.parse(uriString), null, null, null, null);
        if (provider != null) {
            Bundle bundle = provider.getExtras();
            if (bundle != null) {
                IBinder iBinder = bundle.getBinder("value");
                if (iBinder != null) {
                    mIAidlCommon = IAidlCommon.Stub.asInterface(iBinder);
                    try {
                        // linkToDeath throws RemoteException when the binder is already dead; that
                        // is only logged, and initComplete still runs.
                        iBinder.linkToDeath(mDeathRecipient, 0);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    if (this.onInitStateListener != null) {
                        this.onInitStateListener.initComplete();
                    }
                }
            }
            provider.close();
        }
    }

    /**
     * Exceptions from unlinking are swallowed; clearing mIAidlCommon makes any later binderDied
     * return early, so nothing reconnects after release.
     */
    public void release() {
        try {
            if (mIAidlCommon != null) {
                mIAidlCommon.asBinder().unlinkToDeath(mDeathRecipient, 0);
            }
        } catch (Exception e) {
        }
        mUriString = null;
        onInitStateListener = null;
        mIAidlCommon = null;
        mContext = null;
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
        // An empty Bundle comes back both when not connected and when the remote returns one, so
        // callers can't tell the two cases apart from the result.
        return mIAidlCommon != null && mIAidlCommon.asBinder().isBinderAlive() ? mIAidlCommon.doAction(action, params == null ? new Bundle() : params) : new Bundle();
    }

    public interface OnInitStateListener {
        void initComplete();
    }
}
