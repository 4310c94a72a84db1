/*
 * Forwards a framework error and its parameters to the SDK as a call named "reportStatError"
 * through YSDKDynamicUtil.invoke; one static method, with no state.
 */
package com.tencent.ysdk.innerapi;

import com.tencent.ysdk.framework.dynamic.YSDKDynamicUtil;

import java.util.Map;

/**
 * The framework's own calls into the SDK API in use.
 */
public class DynamicInnerApi {
    /** Reports an error of the framework, with optional parameters, through the SDK's error report. */
    public static void reportStatError(Map<String, String> params, Throwable throwable) {
        YSDKDynamicUtil.invoke("reportStatError", params, throwable);
    }
}
