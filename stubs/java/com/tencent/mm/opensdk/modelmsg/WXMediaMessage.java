/*
 * Stand-in for the WX open SDK's message (com.tencent.mm.opensdk, not available here): what a WX
 * message carries for the app it was sent from.
 */
package com.tencent.mm.opensdk.modelmsg;

import java.io.Serializable;

public class WXMediaMessage implements Serializable {
    public String mediaTagName;
    public String messageExt;
}
