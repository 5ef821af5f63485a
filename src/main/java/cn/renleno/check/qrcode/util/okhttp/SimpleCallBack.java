/*
 * Leaves onBeforeRequest and onResponse empty, so subclasses need not override those two
 * BaseCallback hooks.
 */
package cn.renleno.check.qrcode.util.okhttp;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 空实现onBeforeRequest和onResponse的回调
 */
public abstract class SimpleCallBack<T> extends BaseCallback<T> {

    private static final String TAG = SimpleCallBack.class.getSimpleName();

    public SimpleCallBack() {
    }

    @Override
    public void onBeforeRequest(Request request) {

    }

    @Override
    public void onResponse(Response response) {
    }

}
