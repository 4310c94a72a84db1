/*
 * Stand-in for the billing SDK's purchase receipt (com.tencent.midas, not available here): the
 * product, the order as JSON, and its signature.
 */
package com.tencent.midas.api.request;

public class APPurchase {
    public String mSku = "";
    public String mOriginalJson = "";
    public String mSignature = "";
}
