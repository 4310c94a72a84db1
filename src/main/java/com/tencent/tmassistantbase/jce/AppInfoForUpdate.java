/*
 * Describes one installed app for CheckAppUpdateRequest, JCE-encoded under tags 0 to 8 in field
 * order. Reading requires packageName and versionCode (tags 0 and 1); the rest default to zero or
 * empty, so a struct written without the later tags still decodes.
 */
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** An installed app the update check asks about. */
public class AppInfoForUpdate extends JceStruct {
    public String packageName = "";
    public int versionCode;
    /** 1 a user app, 2 a system app. */
    public int appType;
    public String versionName = "";
    public byte actionFlag;
    public int grayVersionCode;
    public int targetVersionCode;
    public int targetGrayVersionCode;
    /** The MD5 of the installed APK up to its end-of-central-directory record. */
    public String cutEocdMd5 = "";

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(packageName, 0);
        out.write(versionCode, 1);
        out.write(appType, 2);
        out.write(versionName, 3);
        out.write(actionFlag, 4);
        out.write(grayVersionCode, 5);
        out.write(targetVersionCode, 6);
        out.write(targetGrayVersionCode, 7);
        out.write(cutEocdMd5, 8);
    }

    @Override
    public void readFrom(JceInputStream in) {
        packageName = in.readString(0, true);
        // versionCode is required, so a struct without tag 1 fails the whole decode.
        versionCode = in.read(0, 1, true);
        appType = in.read(0, 2, false);
        versionName = in.readString(3, false);
        actionFlag = in.read((byte) 0, 4, false);
        grayVersionCode = in.read(0, 5, false);
        targetVersionCode = in.read(0, 6, false);
        targetGrayVersionCode = in.read(0, 7, false);
        cutEocdMd5 = in.readString(8, false);
    }
}
