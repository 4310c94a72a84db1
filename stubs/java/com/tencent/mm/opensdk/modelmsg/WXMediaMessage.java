/*
 * Stand-in for the WX open SDK's message (com.tencent.mm.opensdk, not available here): what a WX
 * message carries: its media (an image, a web page), title, description and thumbnail, and for
 * the app it was sent from, its tag and extra.
 */
package com.tencent.mm.opensdk.modelmsg;

import java.io.Serializable;

public class WXMediaMessage implements Serializable {
    /** A message's media. */
    public interface IMediaObject extends Serializable {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;
    public String mediaTagName;
    public String messageExt;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
