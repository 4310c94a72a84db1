package com.tencent.ysdk.framework.login;

/**
 * Answers a login through the SDK's login UI.
 */
public interface IYsdkLoginCallback {
}
