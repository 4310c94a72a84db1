/*
 * Has no fields, and writeTo and readFrom do nothing, so its encoded body is empty. The server
 * goes by the head alone, whose funcName is GetHotSdkUpdate.
 */
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** The hot SDK patch check; the SDK it asks for stands in the request's head. */
public class GetHotSdkUpdateRequest extends JceStruct {

    @Override
    public void writeTo(JceOutputStream out) {
    }

    @Override
    public void readFrom(JceInputStream in) {
    }
}
