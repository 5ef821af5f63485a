/*
 * Carries a task id and a scanned code across Binder as a Parcelable. CREATOR rebuilds it from the
 * two strings that writeToParcel writes.
 */
package cn.renleno.common.ipc.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 二维码查询请求：任务id（由调用方指定）与二维码内容
 */
public class QrcodeModel implements Parcelable {

    private String uuid;

    private String code;

    public QrcodeModel(String uuid, String code) {
        this.uuid = uuid;
        this.code = code;
    }

    /**
     * Read order must match writeToParcel: uuid, then code.
     */
    protected QrcodeModel(Parcel in) {
        uuid = in.readString();
        code = in.readString();
    }

    /**
     * CREATOR must be a public static field of exactly this name, because Parcel and Bundle look
     * it up when unparcelling.
     */
    public static final Creator<QrcodeModel> CREATOR = new Creator<QrcodeModel>() {
        @Override
        public QrcodeModel createFromParcel(Parcel in) {
            return new QrcodeModel(in);
        }

        @Override
        public QrcodeModel[] newArray(int size) {
            return new QrcodeModel[size];
        }
    };

    public String getUuid() {
        return uuid;
    }

    public String getCode() {
        return code;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Either field may be null; writeString and readString carry null through unchanged.
        dest.writeString(uuid);
        dest.writeString(code);
    }
}
