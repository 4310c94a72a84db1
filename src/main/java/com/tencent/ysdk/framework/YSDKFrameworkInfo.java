package com.tencent.ysdk.framework;

/**
 * The framework's version facts.
 */
public class YSDKFrameworkInfo {
    /** The host version a plugin's min and max host versions must include. */
    public static final int YSDK_PLUGIN_HOST_VERSION = 1;
}
