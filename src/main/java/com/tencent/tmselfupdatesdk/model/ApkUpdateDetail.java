/*
 * Holds one app's update answer as a JceStruct. readFrom fills the fields from the response stream
 * by tags 0 to 9, and writeTo writes them back under the same tags. toUpdateInfo copies them into
 * the client-side TMAppUpdateInfo. The tag numbers in writeTo and readFrom must stay paired, or a
 * value lands in the wrong field.
 */
package com.tencent.tmselfupdatesdk.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** The update server's answer for one app, as it comes in the check's response. */
public class ApkUpdateDetail extends JceStruct {
    public String packageName = "";
    public int versionCode;
    public String versionName = "";
    /** 0 no update, 1 the whole new APK at url, 2 a patch at url to merge with the installed APK. */
    public int updateMethod;
    public String url = "";
    public long newApkSize;
    public long patchSize;
    public String newFeature = "";
    /** 1: the installed APK's channel comment goes into the new one. */
    public byte overwriteChannelid;
    public short patchAlgorithm;

    /**
     * Copies every field one to one. Three are renamed: versionCode and versionName become
     * versioncode and versionname, and url becomes updateDownloadUrl.
     */
    public TMAppUpdateInfo toUpdateInfo() {
        TMAppUpdateInfo info = new TMAppUpdateInfo();
        info.packageName = packageName;
        info.versioncode = versionCode;
        info.versionname = versionName;
        info.updateMethod = updateMethod;
        info.updateDownloadUrl = url;
        info.newApkSize = newApkSize;
        info.patchSize = patchSize;
        info.newFeature = newFeature;
        info.overwriteChannelid = overwriteChannelid;
        info.patchAlgorithm = patchAlgorithm;
        return info;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(packageName, 0);
        out.write(versionCode, 1);
        out.write(versionName, 2);
        out.write(updateMethod, 3);
        out.write(url, 4);
        out.write(newApkSize, 5);
        out.write(patchSize, 6);
        out.write(newFeature, 7);
        out.write(overwriteChannelid, 8);
        out.write(patchAlgorithm, 9);
    }

    @Override
    public void readFrom(JceInputStream in) {
        // Only tags 0 (packageName) and 3 (updateMethod) are read as required. The numeric
        // optional tags fall back to the 0 passed as their default when absent.
        packageName = in.readString(0, true);
        versionCode = in.read(0, 1, false);
        versionName = in.readString(2, false);
        updateMethod = in.read(0, 3, true);
        url = in.readString(4, false);
        newApkSize = in.read(0L, 5, false);
        patchSize = in.read(0L, 6, false);
        newFeature = in.readString(7, false);
        overwriteChannelid = in.read((byte) 0, 8, false);
        // Tag 9 is read as an int and cast to short, so a value outside the short range wraps.
        patchAlgorithm = (short) in.read(0, 9, false);
    }
}
