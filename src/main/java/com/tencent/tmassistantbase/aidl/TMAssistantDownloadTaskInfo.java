/*
 * Holds one task's url, save path, state, bytes received, total bytes and package name, and can be
 * written to and read from a Parcel. writeToParcel and createFromParcel must keep the same order:
 * two strings, an int, two longs, then a string. A field added to one side only would shift every
 * later read.
 */
package com.tencent.tmassistantbase.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/** One download task as a client sees it. */
public class TMAssistantDownloadTaskInfo implements Parcelable {

    public String mUrl;
    public String mSavePath;
    /** One of TMAssistantDownloadConst's DownloadSDKTaskState_* values. */
    public int mState;
    public long mReceiveDataLen;
    /**
     * Progress is mReceiveDataLen over mTotalDataLen; for example, 2,500,000 of 10,000,000 is 25%.
     * This class never divides them, so a zero total is left to whoever computes the ratio.
     */
    public long mTotalDataLen;
    public String packageName;

    public TMAssistantDownloadTaskInfo(String url, String savePath, int state, long receiveDataLen, long totalDataLen, String packageName) {
        mUrl = url;
        mSavePath = savePath;
        mState = state;
        mReceiveDataLen = receiveDataLen;
        mTotalDataLen = totalDataLen;
        this.packageName = packageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUrl);
        dest.writeString(mSavePath);
        dest.writeInt(mState);
        dest.writeLong(mReceiveDataLen);
        dest.writeLong(mTotalDataLen);
        dest.writeString(packageName);
    }

    public static final Creator<TMAssistantDownloadTaskInfo> CREATOR = new Creator<TMAssistantDownloadTaskInfo>() {
        @Override
        public TMAssistantDownloadTaskInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so these reads run in the same order as the
            // writes in writeToParcel.
            return new TMAssistantDownloadTaskInfo(in.readString(), in.readString(), in.readInt(), in.readLong(), in.readLong(), in.readString());
        }

        @Override
        public TMAssistantDownloadTaskInfo[] newArray(int size) {
            return new TMAssistantDownloadTaskInfo[size];
        }
    };
}
