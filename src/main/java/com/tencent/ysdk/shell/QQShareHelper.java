/*
 * Builds the QQ SDK's share bundle and sends it to QQ or to QZone. Every public method goes
 * through share and changes only three things: the channel, the key the image goes under and the
 * link. A local image card has no link, an image URL card links to the image itself, and a URL
 * card links to the page. The activity is read from SdkContext on each call. The tencent instance
 * and the listener are fixed at construction.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.ysdk.shell.framework.SdkContext;

import java.util.ArrayList;

/**
 * Shares to a QQ friend or to QZone through the QQ SDK, from the game's activity: a card with a
 * title, a summary, an image and the link it opens. The QQ app's answer goes to the listener.
 */
public class QQShareHelper {
    private final Tencent tencent;
    private final IUiListener listener;

    public QQShareHelper(Tencent tencent, IUiListener listener) {
        this.tencent = tencent;
        this.listener = listener;
    }

    /** An image file of this app, which QQ reads through the app's FileProvider. */
    public void shareImageToQQ(String localPath, String title, String description) {
        // targetUrl is null for a local image, so the card opens nothing.
        share(false, "imageLocalUrl", localPath, null, title, description);
    }

    public void shareImageToQZone(String localPath, String title, String description) {
        share(true, "imageLocalUrl", localPath, null, title, description);
    }

    /** An uploaded image: the card shows it and opens it. */
    public void shareImageUrlToQQ(String imageUrl, String title, String description) {
        // The image URL is also the targetUrl, so tapping the card opens the image.
        share(false, "imageUrl", imageUrl, imageUrl, title, description);
    }

    public void shareImageUrlToQZone(String imageUrl, String title, String description) {
        share(true, "imageUrl", imageUrl, imageUrl, title, description);
    }

    /**
     * imageUrl only draws the card; url is where a tap leads.
     */
    public void shareUrlToQQ(String imageUrl, String url, String title, String description) {
        share(false, "imageUrl", imageUrl, url, title, description);
    }

    public void shareUrlToQZone(String imageUrl, String url, String title, String description) {
        share(true, "imageUrl", imageUrl, url, title, description);
    }

    /** QZone takes its images as a list, QQ one image and the app's name. */
    private void share(boolean qzone, String imageKey, String image, String targetUrl, String title, String summary) {
        Activity activity = SdkContext.getInstance().getActivity();
        Bundle card = new Bundle();
        // The same req_type goes on every share, on either channel.
        card.putInt("req_type", 1);
        card.putString("title", title);
        card.putString("summary", summary);
        card.putString("targetUrl", targetUrl);
        if (qzone) {
            // QZone gets a one-element list under the same key, for example [imageUrl] under
            // "imageUrl".
            ArrayList<String> images = new ArrayList<>();
            images.add(image);
            card.putStringArrayList(imageKey, images);
            tencent.shareToQzone(activity, card, listener);
        } else {
            card.putString(imageKey, image);
            // Only QQ shares carry appName, read through the game's activity.
            card.putString("appName", AppInfoUtils.getAppName(activity));
            tencent.shareToQQ(activity, card, listener);
        }
    }
}
