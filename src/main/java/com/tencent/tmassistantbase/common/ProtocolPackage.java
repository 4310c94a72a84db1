/*
 * Turns a JCE request struct into bytes to post, and posted answers back into structs.
 * buildRequest wraps the body in a Request whose head carries this SDK's name, version and build
 * number, and buildPostData encodes the whole Request. On the way back, unpackPackage decodes the
 * outer Response, and the caller decodes its body again with unpageageJceResponse into the struct
 * it expects.
 */
package com.tencent.tmassistantbase.common;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.tmassistantbase.jce.Request;
import com.tencent.tmassistantbase.jce.Response;
import com.tencent.tmassistantbase.jce.SdkInfo;
import com.tencent.tmassistantbase.util.XLog;
import com.tencent.tmselfupdatesdk.entry.TMAssistantSDKImpl;

/** Packs requests to the update server and unpacks its answers (JCE). */
public class ProtocolPackage {
    private static final String TAG = "ProtocolPackage";

    /** The request struct in a Request whose head names it (its class name less "Request") and this SDK. */
    public static Request buildRequest(JceStruct body) {
        Request request = new Request();
        // For example, CheckAppUpdateRequest gives funcName CheckAppUpdate. The $ anchors the
        // match, so only a trailing "Request" is cut, and a class name not ending in it stays
        // whole.
        request.head.funcName = body.getClass().getSimpleName().replaceFirst("Request$", "");
        SdkInfo sdkInfo = request.head.sdkInfo;
        sdkInfo.name = TMAssistantSDKImpl.getSDKName();
        sdkInfo.versionName = TMAssistantSDKImpl.getSDKVersionName();
        sdkInfo.versionCode = TMAssistantSDKImpl.getSDKVersionCode();
        sdkInfo.builderNum = String.valueOf(TMAssistantSDKImpl.getSDKBuildNo());
        // The body is encoded on its own, so the Request carries it as plain bytes whatever struct
        // it came from.
        request.body = body.toByteArray();
        return request;
    }

    public static byte[] buildPostData(Request request) {
        return request.toByteArray();
    }

    /** null when the bytes are no Response. */
    public static Response unpackPackage(byte[] data) {
        return (Response) unpageageJceResponse(data, Response.class);
    }

    /** null when the bytes are no struct of this type. */
    public static JceStruct unpageageJceResponse(byte[] data, Class<? extends JceStruct> type) {
        try {
            // The type needs an accessible no-argument constructor; each struct is built fresh and
            // then filled by readFrom.
            JceStruct struct = type.getDeclaredConstructor().newInstance();
            struct.readFrom(new JceInputStream(data));
            return struct;
        } catch (Exception e) {
            XLog.e(TAG, "not a " + type.getSimpleName() + ": " + e);
            return null;
        }
    }
}
