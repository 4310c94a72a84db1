/*
 * A plain holder filled by ApkUpdateDetail.toUpdateInfo. Its public fields are unchecked and have
 * no defaults, so unset strings stay null.
 */
package com.tencent.tmselfupdatesdk.model;

/** An app's update as the client sees it; see ApkUpdateDetail for the fields' meaning. */
public class TMAppUpdateInfo {
    public String packageName;
    public int updateMethod;
    public long newApkSize;
    public long patchSize;
    public String newFeature;
    public String updateDownloadUrl;
    public byte overwriteChannelid;
    public String versionname;
    public int versioncode;
    public short patchAlgorithm;
}
