package cn.renleno.common.ipc;

import android.os.Bundle;
import android.os.Parcelable;

/**
 * Wraps one value in a Bundle under the key "value", the key every reader of IPC bundles uses.
 */
public class BundleKit {
    public static final String KEY_VALUE = "value";

    public static Bundle setValue(String value) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_VALUE, value);
        return bundle;
    }

    public static Bundle setValue(boolean value) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_VALUE, value);
        return bundle;
    }

    public static Bundle setValue(Parcelable value) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_VALUE, value);
        return bundle;
    }

    /**
     * Returns the value under "value", or defaultValue when the bundle is null or holds none.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValue(Bundle bundle, T defaultValue) {
        Object value = bundle != null ? bundle.get(KEY_VALUE) : null;
        return value != null ? (T) value : defaultValue;
    }
}
