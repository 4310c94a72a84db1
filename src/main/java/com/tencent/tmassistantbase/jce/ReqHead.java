/*
 * Tag 0 (funcName) is required on read and tag 1 (sdkInfo) is optional.
 * ProtocolPackage.buildRequest fills both on the head that a new Request already holds. sdkInfo
 * starts as its own SdkInfo so it can be filled in place; the static one only serves as the read
 * sample.
 */
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** A request's head: what is asked (the body struct's name less "Request") and by which SDK. */
public class ReqHead extends JceStruct {
    private static final SdkInfo cache_sdkInfo = new SdkInfo();
    public String funcName = "";
    public SdkInfo sdkInfo = new SdkInfo();

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(funcName, 0);
        out.write(sdkInfo, 1);
    }

    @Override
    public void readFrom(JceInputStream in) {
        funcName = in.readString(0, true);
        sdkInfo = in.read(cache_sdkInfo, 1, false);
    }
}
