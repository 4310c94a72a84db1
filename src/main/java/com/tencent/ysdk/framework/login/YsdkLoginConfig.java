package com.tencent.ysdk.framework.login;

/**
 * What the SDK's login UI offers.
 */
public class YsdkLoginConfig {
}
