/*
 * Both tags are optional on read. sdkInfo at tag 0 is decoded using the static SdkInfo as its type
 * sample, and downloadUrl at tag 1 as a string. Neither field has an initial value, so a fresh
 * instance holds null in both.
 */
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** The newer SDK patch and where to fetch it; sdkInfo is null when there is none. */
public class GetHotSdkUpdateResponse extends JceStruct {
    private static final SdkInfo cache_sdkInfo = new SdkInfo();
    public SdkInfo sdkInfo;
    public String downloadUrl;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(sdkInfo, 0);
        out.write(downloadUrl, 1);
    }

    @Override
    public void readFrom(JceInputStream in) {
        sdkInfo = in.read(cache_sdkInfo, 0, false);
        downloadUrl = in.readString(1, false);
    }
}
