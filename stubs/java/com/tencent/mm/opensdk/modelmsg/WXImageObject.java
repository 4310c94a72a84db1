/*
 * Stand-in for the WX open SDK's image media (com.tencent.mm.opensdk, not available here): an
 * image file the WX app reads.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;
}
