/*
 * Names an SDK build by name, version name, version code and build number, at tags 0 to 3. Every
 * tag is optional on read and falls back to empty or zero, so a partly filled SdkInfo still
 * decodes. buildRequest fills it from TMAssistantSDKImpl for every request head.
 */
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** Which SDK, or SDK patch, a request comes from. */
public class SdkInfo extends JceStruct {
    public String name = "";
    public String versionName = "";
    public int versionCode;
    public String builderNum = "";

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(name, 0);
        out.write(versionName, 1);
        out.write(versionCode, 2);
        out.write(builderNum, 3);
    }

    @Override
    public void readFrom(JceInputStream in) {
        name = in.readString(0, false);
        versionName = in.readString(1, false);
        versionCode = in.read(0, 2, false);
        builderNum = in.readString(3, false);
    }
}
