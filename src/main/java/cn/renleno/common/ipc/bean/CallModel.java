/*
 * Parcelable record of a call, identified by its session id, with a description, an active flag
 * and an animation flag. writeToParcel and the Parcel constructor must use the same order: session
 * id, description, then the active byte. Otherwise the other side reads values into the wrong
 * fields. Equality and hashing use only sessionId.
 */
package cn.renleno.common.ipc.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class CallModel implements Parcelable {
    private String callDescribe;
    private boolean isActive;
    private boolean isNeedShowAnim;
    private String sessionId;
    public static final Parcelable.Creator<CallModel> CREATOR = new Parcelable.Creator<CallModel>() {
        @Override
        public CallModel createFromParcel(Parcel in) {
            return new CallModel(in);
        }

        @Override
        public CallModel[] newArray(int size) {
            return new CallModel[size];
        }
    };

    public CallModel() {
    }

    protected CallModel(Parcel in) {
        this.sessionId = in.readString();
        this.callDescribe = in.readString();
        // Any non-zero byte reads as true; writeToParcel writes 1 or 0.
        this.isActive = in.readByte() != 0;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getCallDescribe() {
        return this.callDescribe;
    }

    public void setCallDescribe(String callDescribe) {
        this.callDescribe = callDescribe;
    }

    public boolean isActive() {
        return this.isActive;
    }

    public void setActive(boolean active) {
        this.isActive = active;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sessionId);
        dest.writeString(this.callDescribe);
        dest.writeByte(this.isActive ? (byte) 1 : (byte) 0);
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CallModel callModel = (CallModel) o;
        // Two models with the same session id are equal whatever their description or flags. Two
        // models with null ids are also equal.
        return Objects.equals(this.sessionId, callModel.sessionId);
    }

    public int hashCode() {
        // Hashes the session id alone to stay consistent with equals, so a model is still found in
        // a set after its other fields change.
        return Objects.hash(this.sessionId);
    }

    public boolean isNeedShowAnim() {
        return this.isNeedShowAnim;
    }

    public void setNeedShowAnim(boolean needShowAnim) {
        this.isNeedShowAnim = needShowAnim;
    }

    public String toString() {
        return "CallModel{sessionId='" + this.sessionId + "', callDescribe='" + this.callDescribe + "', isActive=" + this.isActive + ", isNeedShowAnim=" + this.isNeedShowAnim + '}';
    }
}
