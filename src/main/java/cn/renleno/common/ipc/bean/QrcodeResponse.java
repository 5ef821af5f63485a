/*
 * Result of a QR code check, sent between processes as a Parcelable. The uuid echoes the caller's
 * task id. On success it carries a card id, and on failure an error code and message. Each public
 * constructor sets isOk to match its case and leaves the other case's fields at their defaults.
 */
package cn.renleno.common.ipc.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 二维码验证结果类
 */
public class QrcodeResponse implements Parcelable {

    /**
     * 任务id,由调用方指定
     */
    private String uuid;

    /**
     * 验证是否成功
     */
    private boolean isOk;   // 结果，是否成功


    /**
     * 验证成功则储存card id
     */
    private String cardID;  // 卡序列号


    /**
     * 错误码
     */
    private int errorCode;

    /**
     * 错误信息
     */
    private String errorMsg;

    /**
     * Success result: errorCode stays 0 and errorMsg stays null.
     */
    public QrcodeResponse(String uuid, String cardID) {
        this.uuid = uuid;
        this.isOk = true;
        this.cardID = cardID;
    }

    /**
     * Failure result: cardID stays null, so read it only after isOk is true.
     */
    public QrcodeResponse(String uuid, int errorCode, String errorMsg) {
        this.uuid = uuid;
        this.isOk = false;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them: uuid, ok byte, card id, error
     * code, error message. Any change to one side must be mirrored in the other.
     */
    protected QrcodeResponse(Parcel in) {
        uuid = in.readString();
        // Any non-zero byte means success; the writer emits 1 or 0.
        isOk = in.readByte() != 0;
        cardID = in.readString();
        errorCode = in.readInt();
        errorMsg = in.readString();
    }

    public static final Creator<QrcodeResponse> CREATOR = new Creator<QrcodeResponse>() {
        @Override
        public QrcodeResponse createFromParcel(Parcel in) {
            return new QrcodeResponse(in);
        }

        @Override
        public QrcodeResponse[] newArray(int size) {
            return new QrcodeResponse[size];
        }
    };

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isOk() {
        return isOk;
    }

    /**
     * Changes only the flag. It neither clears nor fills cardID or the error fields, so the caller
     * keeps them consistent.
     */
    public void setOk(boolean ok) {
        isOk = ok;
    }

    public String getCardID() {
        return cardID;
    }

    public void setCardID(String cardID) {
        this.cardID = cardID;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    @Override
    public String toString() {
        return "QrcodeResponse{" +
                "uuid='" + uuid + '\'' +
                ", isOk=" + isOk +
                ", cardID='" + cardID + '\'' +
                ", errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeByte((byte) (isOk ? 1 : 0));
        dest.writeString(cardID);
        dest.writeInt(errorCode);
        dest.writeString(errorMsg);
    }
}
