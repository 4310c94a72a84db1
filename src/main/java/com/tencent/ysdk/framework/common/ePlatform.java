package com.tencent.ysdk.framework.common;

/**
 * The login platforms of the SDK.
 */
public enum ePlatform {
    Guest
}
