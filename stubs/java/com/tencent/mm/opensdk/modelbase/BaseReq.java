/*
 * Stand-in for the WX open SDK's request base (com.tencent.mm.opensdk, not available here): what
 * an app and the WX app ask each other. A request travels between them in an intent's extras.
 */
package com.tencent.mm.opensdk.modelbase;

import java.io.Serializable;

public abstract class BaseReq implements Serializable {
    public String transaction;
    public String openId;
}
