/*
 * Stand-in for the WX open SDK's web page media (com.tencent.mm.opensdk, not available here): a
 * link card.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
