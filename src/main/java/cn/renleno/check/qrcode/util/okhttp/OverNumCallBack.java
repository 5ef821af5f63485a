/*
 * Adapts BaseCallback for callers that want the object given at construction handed back beside
 * the result: the four-argument onSuccess drops request, response and digest and calls
 * onSuccess(obj1, result), while onFailure and onError both end in one onFail that receives no
 * cause.
 */
package cn.renleno.check.qrcode.util.okhttp;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 携带一个附加对象的回调，失败和错误统一回调onFail
 */
public abstract class OverNumCallBack<T1,T2> extends BaseCallback<T2> {
    private T1 obj1;
    public OverNumCallBack(T1 obj){
        this.obj1 = obj;
    }
    @Override
    public void onBeforeRequest(Request request) {

    }

    @Override
    public void onFailure(Request request, Exception e) {
        onFail();
    }

    @Override
    public void onResponse(Response response) {

    }

    public abstract void onSuccess(T1 obj1,T2 obj2);

    @Override
    public void onSuccess(Request request, Response response, T2 obj2, String md5) {
        onSuccess(obj1,obj2);
    }

    @Override
    public void onError(Response response, int errorCode, Exception e) {
        onFail();
    }

    public abstract void onFail();
}
