/*
 * Builds a WX open SDK share request from an image file or a web page URL, with a title, a
 * description and an optional thumbnail, and sends it to a friend chat or to the timeline. The
 * four public methods differ only in the media object and the scene they hand to send. send puts
 * the message together and stamps the transaction.
 */
package com.tencent.ysdk.shell;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.ysdk.libware.file.Logger;

import java.io.File;

/**
 * Shares an image file or a link to a WX friend or the WX timeline through the WX open SDK. Each
 * request's transaction starts with "WXShare", by which WX's answer finds its way to the share
 * module.
 */
public class WXShareHelper {
    private final IWXAPI wxApi;

    public WXShareHelper(IWXAPI wxApi) {
        this.wxApi = wxApi;
    }

    /** The image, with title and description when they are given. */
    public void shareImageToFriend(File image, String title, String description) {
        send(image(image), title, description, null, SendMessageToWX.Req.WXSceneSession);
    }

    public void shareImageToTimeline(File image, String title, String description) {
        send(image(image), title, description, null, SendMessageToWX.Req.WXSceneTimeline);
    }

    /** A link card with its thumbnail. */
    public void shareUrlToFriend(byte[] thumb, String url, String title, String description) {
        send(webpage(url), title, description, thumb, SendMessageToWX.Req.WXSceneSession);
    }

    public void shareUrlToTimeline(byte[] thumb, String url, String title, String description) {
        send(webpage(url), title, description, thumb, SendMessageToWX.Req.WXSceneTimeline);
    }

    private static WXMediaMessage.IMediaObject image(File file) {
        WXImageObject image = new WXImageObject();
        // Only the file's absolute path goes into the request, not its bytes.
        image.imagePath = file.getAbsolutePath();
        return image;
    }

    private static WXMediaMessage.IMediaObject webpage(String url) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        return webpage;
    }

    /**
     * Image shares pass a null thumb, so only link cards carry thumbData.
     */
    private void send(WXMediaMessage.IMediaObject object, String title, String description, byte[] thumb, int scene) {
        WXMediaMessage message = new WXMediaMessage(object);
        message.title = title;
        message.description = description;
        message.thumbData = thumb;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Appending the millisecond clock gives each request its own transaction, unless two
        // requests are sent within the same millisecond.
        req.transaction = "WXShare" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        // A false answer from sendReq is only logged, and the caller gets no return value either
        // way.
        if (!wxApi.sendReq(req)) {
            Logger.warn("YSDK_SHARE", "WX share not sent: no WX app");
        }
    }
}
