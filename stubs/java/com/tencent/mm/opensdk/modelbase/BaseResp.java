/*
 * Stand-in for the WX open SDK's answer base (com.tencent.mm.opensdk, not available here): the WX
 * app's answer to an app's request, errCode 0 or an error, travelling in an intent's extras.
 */
package com.tencent.mm.opensdk.modelbase;

import java.io.Serializable;

public abstract class BaseResp implements Serializable {
    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;
}
