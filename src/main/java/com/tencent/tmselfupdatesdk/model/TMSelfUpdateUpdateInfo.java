/*
 * An immutable record of the host app's update. The constructor sets every value once and the
 * fields are final, so a listener can keep it unchanged.
 */
package com.tencent.tmselfupdatesdk.model;

/** The host app's update as its self-update listener is told of it. */
public class TMSelfUpdateUpdateInfo {
    /** 0 the check answered (updateMethod 0: no update), 1 the check failed. */
    public final int status;
    public final int updateMethod;
    public final long newApkSize;
    public final long patchSize;
    public final String newFeature;
    public final String url;
    public final byte overwriteChannelid;
    public final String versionName;
    public final int versionCode;

    /**
     * Parameters follow the field order. status and updateMethod are both ints, so swapping them
     * still compiles.
     */
    public TMSelfUpdateUpdateInfo(int status, int updateMethod, long newApkSize, long patchSize, String newFeature, String url,
                                  byte overwriteChannelid, String versionName, int versionCode) {
        this.status = status;
        this.updateMethod = updateMethod;
        this.newApkSize = newApkSize;
        this.patchSize = patchSize;
        this.newFeature = newFeature;
        this.url = url;
        this.overwriteChannelid = overwriteChannelid;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }
}
