/*
 * Stand-in for the billing SDK's request to buy goods (com.tencent.midas, not available here): a
 * product by its id, or the goods a token from the game's server names at goodsTokenUrl.
 */
package com.tencent.midas.api.request;

public class APMidasGoodsRequest extends APMidasBaseRequest {
    public int tokenType;
    public String goodsTokenUrl;
    public String prodcutId;
    public String developerPayload;
    public boolean mIsReceiptMode;
}
