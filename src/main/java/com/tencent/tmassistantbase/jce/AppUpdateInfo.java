/*
 * A JCE pair: package name, required at tag 0, and apkId at tag 1, which defaults to 0.
 * CheckAppUpdateResponse lists these in needUploadApkList, and ApkFileInfo sends the same two
 * fields back first.
 */
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** An app whose installed APK's digests the update server asks for. */
public class AppUpdateInfo extends JceStruct {
    public String packageName = "";
    public long apkId;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(packageName, 0);
        out.write(apkId, 1);
    }

    @Override
    public void readFrom(JceInputStream in) {
        packageName = in.readString(0, true);
        apkId = in.read(0L, 1, false);
    }
}
