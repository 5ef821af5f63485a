/*
 * Wraps one shared OkHttpClient to send GET, form POST and JSON POST requests asynchronously, and
 * hands each outcome back to a BaseCallback on the Android main thread. Each public sender builds
 * a Request through buildRequest and then request() enqueues it; an exception while building is
 * reported as onFailure instead of being thrown. A successful body is first unwrapped from a
 * "ResponseModel" envelope when it has one, then digested and either passed on as a String or
 * parsed by Gson into the callback's mType. Calls sent with a tag are kept in a static map from
 * tag to calls, so cancelCall(tag) can cancel them as a group.
 */
package cn.renleno.check.qrcode.util.okhttp;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/*******************************************************************
 * 
 * @ClassName OkHttpHelper
 * @Description 封装的okhttp工具类，请求详情：请求方法、url、header、body
 *              postJson:提交json数据；post(map):提交表单数据；
 ********************************************************************/
public class OkHttpHelper {
    public static final String TAG = "OkHttpHelper";
    /**
     * 后台返回接口返回的默认的值
     */
    public static final String IS_INTERFACE_RESPONSE_MODEL = "ResponseModel";
    /**
     * 医网功，消息回复人
     */
    public static final String[] HWG_RESPONDERS = {"AndroidCall",
            "SelfHelp",
            "Clinic",
            "Drug",
            "HWG_Face",
            "InPati",
            "QueueHelp",
            "Schedule",
            "wardInfo",
            "ward",
    };
    /**
     * Volatile so that the double-checked locking in getInstance cannot publish a half-built
     * helper to another thread.
     */
    private static volatile OkHttpHelper mInstance;
    private OkHttpClient mHttpClient;
    private Gson mGson;
    private Handler mHandler;
    /**
     * Guards callsMap together with the LinkedList values inside it; those lists are not
     * synchronized on their own, so putCall, removeCall and cancelCall each do their
     * read-and-change under this one lock.
     */
    private static Object callsLock = new Object();
    /**
     * Static, so tracked calls are shared process-wide; keys are caller tags and values are the
     * calls still in flight for that tag.
     */
    private static Map<Object, List<Call>> callsMap = new ConcurrentHashMap<>();

    /**
     * 系统标识
     */
    private final String _SYSTEM_TYPE = "_systemType";
    /**
     * 医网功系统
     */
    private final String SYSTEM_TYPE_HWG = "HWG";


    private OkHttpHelper() {

        // Connect times out after 30 seconds, reads and writes after 60; these apply to every
        // request because all of them go through this one client.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);

        mHttpClient = builder.build();

        mGson = GSONHelper.getMeetingGson(); //创建json解析器

        // Bound to the main looper, so every callback posted below runs on the UI thread, in the
        // order it was posted.
        mHandler = new Handler(Looper.getMainLooper());//回调
    }

    /**
     * Lazily creates the single helper on the first call; the second null check inside the lock
     * stops two threads that both saw null from each building one.
     */
    public static OkHttpHelper getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpHelper.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpHelper();
                }
            }
        }
        return mInstance;
    }



    public void get(String url, BaseCallback callback) throws IllegalArgumentException {
        get(url, null, callback);
    }

    /**
     * Only this overload passes a tag, so only GET requests can later be cancelled through
     * cancelCall; post and postJson send with a null tag.
     */
    public void get(String url, Object tag, BaseCallback callback) throws IllegalArgumentException {
        try {
            Request request = buildGetRequest(url, tag);
            request(request, tag, callback);
        } catch (Exception e) {
            callbackFailure(callback, null, e);
        }
    }


    /**
     * Sends param as a url-encoded form; a null map gives an empty form body.
     */
    public void post(String url, Map<String, String> param, BaseCallback callback) throws IllegalArgumentException {
        try {
            Request request = buildPostRequest(url, null, param, null, true);
            request(request, null, callback);
        } catch (Exception e) {
            callbackFailure(callback, null, e);
        }
    }

    /**
     * Serialises object with the shared Gson into a JSON body; a null object is sent as the text
     * null.
     */
    public void postJson(String url, Object object, BaseCallback callback) throws IllegalArgumentException {
        try {
            Request request = buildPostRequest(url, null, null, object, false);
            request(request, null, callback);
        } catch (Exception e) {
            callbackFailure(callback, null, e);
        }
    }

    /**
     * 请求方法
     */
    private void request(final Request request, final Object tag, final BaseCallback callback) {
        // Runs directly on the caller's thread before the call is created, unlike the other
        // callbacks, which are posted to the main thread.
        callback.onBeforeRequest(request);
        if (callback.isShowProgressDialog() && callback.getContext() != null) {
        }

        Call mCall = mHttpClient.newCall(request);//得到一个请求模板
        // The call is registered before it is enqueued, so its removeCall always comes after. putCall
        // ignores a null tag.
        putCall(tag, mCall);
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("gggg", "onFailure " + "IOException " + call);
                if (callback.isShowProgressDialog() && callback.getContext() != null) {
                }
                // Drops the call from the tag map before reporting, so a finished or cancelled
                // call is not left for cancelCall; if cancelCall already removed the list, this
                // does nothing.
                removeCall(tag, call);
                //收到网络异常，中断请求流程,直接回调onFailure
                callbackFailure(callback, request, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("gggg", "response " + response.toString());
                if (callback.isShowProgressDialog() && callback.getContext() != null) {
                }
                removeCall(tag, call);
                //收到服务器返回的数据，
                callbackResponse(callback, response);
                if (response.isSuccessful()) {
                    // The body can be read only once, so every later step works on this string
                    // rather than on response.
                    String resultStr = response.body().string();

                    /**
                     * 新建json对象，进行逐层解析
                     */

                    try {
                        // Example: {"isInterface":"ResponseModel","first":true,"second":{"id":1}}
                        // leaves resultStr as {"id":1}, and with first false and fourth "busy" the
                        // callback gets only onError with message busy. A body that is not a JSON
                        // object, or that lacks isInterface or first, skips this block and is used
                        // as it is.
                        JSONObject json = new JSONObject(resultStr);
                        Object interfaceMode = json.opt("isInterface");
                        Object first = json.opt("first");

                        if (interfaceMode != null && IS_INTERFACE_RESPONSE_MODEL.equals(interfaceMode.toString()) &&
                                first != null) {

                            // A first value that is not a Boolean throws ClassCastException here;
                            // the catch below only logs it, and the whole body then goes on as the
                            // payload, as if there were no envelope.
                            if ((Boolean) first) {

                                Object second = json.opt("second");
                                // A missing key and a JSON null, whose toString is "null", both
                                // count as empty here and for fourth below.
                                if (second != null && !"null".equals(second.toString())) {
                                    resultStr = second.toString();
                                } else if (callback.mType != String.class) {
                                    callbackError(callback, response, new Exception("error：后台接口属性first为true，但属性second为空值"));
                                    return;
                                }
                            } else {
                                Object fourth = json.opt("fourth");
                                if (fourth != null && !"null".equals(fourth.toString())) {
                                    callbackError(callback, response, new Exception(fourth.toString()));
                                } else {
                                    callbackError(callback, response, new Exception("error：后台接口属性first为false，但属性fourth为空值"));
                                }
                                return;
                            }
                        }
                    } catch (Exception e) {
                        Log.e("gggg", e.toString());
                    }

                    String md5 = null;
                    if (resultStr != null) {
                        // The digest is taken from the final payload string, after unwrapping, and
                        // travels with it to onSuccess.
                        md5 = VirtualAssistUtils.getMd5(resultStr);
                    }
                    if (callback.mType == String.class) {
                        //如果我们需要返回String类型，直接返回即可
                        callbackSuccess(callback, request, response, resultStr, md5);
                    } else {
                        try {
                            // Gson reports syntax and type mismatches as JsonParseException
                            // subclasses, which are turned into onError below.
                            Object r = mGson.fromJson(resultStr, callback.mType);
                            //解析json成我们需要的类型
                            callbackSuccess(callback, request, response, r, md5);

                        } catch (JsonParseException e) {

                            //后台错误
                            callbackError(callback, response, e);
                        }

                    }

                } else {
                    // Non-2xx status: onError gets the response and its code with a null
                    // exception, and the body is left unread.
                    callbackError(callback, response, null);
                }
            }
        });
    }

    /**
     * 回调成功
     *
     * @param callback
     * @param obj
     */
    private void callbackSuccess(final BaseCallback callback, final Request request,
                                 final Response response, final Object obj, final String md5) {

        /**
         * 通过Handler切换到Android主线程（UI线程）进行回调
         */
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(request, response, obj, md5);
            }
        });
    }

    /**
     * Calls response.code() on the main thread, so response must be non-null; each caller in this
     * class passes the one from onResponse.
     */
    private void callbackError(final BaseCallback callback, final Response response,
                               final Exception e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(response, response.code(), e);
            }
        });
    }

    /**
     * The request is null when building failed, because the exception was thrown before any
     * Request existed.
     */
    private void callbackFailure(final BaseCallback callback, final Request request,
                                 final Exception e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(request, e);
            }
        });
    }

    private void callbackResponse(final BaseCallback callback, final Response response) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(response);
            }
        });
    }

    /**
     * 生成post请求
     *
     * @param url
     * @param params
     * @param object
     * @return
     */
    private Request buildPostRequest(String url, Object tag, Map<String, String> params, Object object, boolean isFormRequest) {
        return buildRequest(dealUrlPath(url), tag, HttpMethodType.POST, params, object, isFormRequest);
    }


    /**
     * 生成get请求
     *
     * @param url
     * @return
     */
    private Request buildGetRequest(String url, Object tag) {
        return buildRequest(dealUrlPath(url), tag, HttpMethodType.GET, null, null, true);
    }

    private String dealUrlPath(String url) {
        Log.i(TAG, url);
        return url;
    }

    /**
     * 生成请求
     *
     * @param object
     * @param methodType
     * @return
     */
    private Request buildRequest(String url, Object tag, HttpMethodType methodType,
                                 Map<String, String> params, Object object, boolean isFormRequest) {
        // Request.Builder.url throws IllegalArgumentException for a malformed url; get, post and
        // postJson catch it and report it through onFailure.
        Request.Builder builder = new Request.Builder().url(url);
        if (tag != null) {
            builder.tag(tag);
        }

        if (methodType == HttpMethodType.POST) {
            // isFormRequest picks the body: true for post(map) and false for postJson; GET ignores
            // it.
            builder.post(isFormRequest ? builderFormData(params) : builderJsonBody(object));
        } else if (methodType == HttpMethodType.GET) {
            builder.get();
        }
        return builder.build();
    }


    /**
     * 请求类型
     */
    enum HttpMethodType {
        GET,
        POST
    }

    /**
     * 提交表单数据，给表单添加键值对
     *
     * @param params
     * @return
     */
    private RequestBody builderFormData(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    /**
     * 在post请求提交json数据时用到
     */
    private RequestBody builderJsonBody(Object object) {
        /**
         * RequestBody.create(参数1： MediaType，参数2：json数据)
         */
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mGson.toJson(object));
    }


    /**
     * 存请求操作
     *
     * @param tag
     * @param call
     */
    private void putCall(Object tag, Call call) {
        // The first call for a tag creates its list, and later calls with an equal tag, compared
        // by equals and hashCode, join that list.
        if (tag == null) return;
        synchronized (callsLock) {
            List<Call> callList = callsMap.get(tag);
            if (callList == null) {
                callList = new LinkedList<>();
                callList.add(call);
                callsMap.put(tag, callList);
            } else {
                callList.add(call);
            }
        }
    }

    /**
     * 删除请求操作
     *
     * @param tag
     * @param call
     */
    private void removeCall(Object tag, Call call) {
        if (tag == null) return;
        synchronized (callsLock) {
            List<Call> callList = callsMap.get(tag);
            if (callList != null) {
                callList.remove(call);
                // An emptied list is removed, so the map holds only tags that still have calls in
                // flight.
                if (callList.size() == 0) callsMap.remove(tag);
            }
        }
    }

    /**
     * 取消请求操作
     *
     * @param tag
     */
    public static void cancelCall(Object tag) {
        // Cancelled calls still reach the enqueue Callback's onFailure with an IOException, so
        // each ends in the callback's onFailure, and their removeCall then finds no list. tag must
        // be non-null, because ConcurrentHashMap rejects null keys.
        synchronized (callsLock) {
            List<Call> callList = callsMap.get(tag);
            if (callList != null) {
                for (Call call : callList) {
                    if (!call.isCanceled()) {
                        call.cancel();
                    }
                }
                callsMap.remove(tag);
            }
        }
    }

    private static boolean isHWGResponder(String responderId) {
        boolean isHWG = false;
        for (String resId : HWG_RESPONDERS) {
            if (resId.equals(responderId)) {
                isHWG = true;
                break;
            }
        }
        return isHWG;
    }

    private static class Bean {

        private String gew = "gewg";

        public Bean(String gew) {
            this.gew = gew;
        }
    }

}
