package cn.renleno.check.qrcode.util.okhttp;

import android.content.Context;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttpHelper的回调，mType为子类给T绑定的类型，OkHttpHelper按它解析结果
 */
public abstract class BaseCallback<T> {

    /**
     * The type bound to T along the subclass chain: String for SimpleCallBack&lt;String&gt;, T2
     * for OverNumCallBack&lt;T1, T2&gt;. Object when no subclass binds it.
     */
    public Type mType;

    public BaseCallback() {
        mType = resolveType(getClass());
    }

    /**
     * Walks from the subclass up to BaseCallback, carrying each type argument to the type
     * variable it binds, so that a variable passed on by an intermediate class resolves too.
     */
    static Type resolveType(Class<?> subclass) {
        Map<TypeVariable<?>, Type> bindings = new HashMap<>();
        Class<?> clazz = subclass;
        while (clazz != BaseCallback.class) {
            Type superType = clazz.getGenericSuperclass();
            clazz = clazz.getSuperclass();
            if (superType instanceof ParameterizedType) {
                TypeVariable<?>[] variables = clazz.getTypeParameters();
                Type[] arguments = ((ParameterizedType) superType).getActualTypeArguments();
                for (int i = 0; i < variables.length; i++) {
                    Type argument = arguments[i];
                    bindings.put(variables[i], bindings.containsKey(argument) ? bindings.get(argument) : argument);
                }
            }
        }
        Type type = bindings.get(BaseCallback.class.getTypeParameters()[0]);
        return type == null || type instanceof TypeVariable ? Object.class : type;
    }

    /**
     * Called on the caller's thread before the request is enqueued.
     */
    public abstract void onBeforeRequest(Request request);

    /**
     * The request could not be sent or got no answer; request is null when building it failed.
     */
    public abstract void onFailure(Request request, Exception e);

    /**
     * Called for every answer, before it is parsed.
     */
    public abstract void onResponse(Response response);

    /**
     * The payload, parsed as mType, and the MD5 of its text.
     */
    public abstract void onSuccess(Request request, Response response, T t, String md5);

    /**
     * A non-2xx code, a failure reported by the backend, or a payload that does not parse.
     */
    public abstract void onError(Response response, int code, Exception e);

    public boolean isShowProgressDialog() {
        return false;
    }

    public Context getContext() {
        return null;
    }
}
