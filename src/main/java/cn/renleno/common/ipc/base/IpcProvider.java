package cn.renleno.common.ipc.base;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import cn.renleno.common.ipc.BundleKit;

/**
 * Hands its IAidlCommon binder to other apps: a query returns a cursor whose extras carry the
 * binder under "value", where AidlProviderKit reads it. The binder is made once, when the
 * provider is created.
 */
public abstract class IpcProvider extends ContentProvider {

    private BaseAidlCommonImpl mAidlCommon;

    public abstract BaseAidlCommonImpl getAidlCommonInstance();

    @Override
    public boolean onCreate() {
        mAidlCommon = getAidlCommonInstance();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final Bundle extras = new Bundle();
        extras.putBinder(BundleKit.KEY_VALUE, mAidlCommon);
        return new MatrixCursor(new String[0]) {
            @Override
            public Bundle getExtras() {
                return extras;
            }
        };
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
