/*
 * Offers each channel two share forms: a Bitmap with title, description and extInfo, or an image
 * URL with the page URL. The shareTo methods go straight to one channel. setScreenCapturer gives
 * captureScreen its source. The channels' answers come in only through checkWXCallBack and
 * onActivityResult, so the game must forward its intents and activity results for the callback
 * registered with regShareCallBack to hear of them.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;

/**
 * The share module's API: the share panel for an image or the game's screenshot, image and link
 * shares to each channel, and the channels' answers, which reach the callback the caller registers.
 */
public interface ShareApi {
    /**
     * Takes the screenshot from whatever capturer setScreenCapturer last registered.
     */
    void captureScreen();

    /** Takes WX's answer to a share; false when the intent holds none. */
    boolean checkWXCallBack(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void regShareCallBack(ShareCallBack callBack);

    void setScreenCapturer(IScreenImageCapturer capturer);

    void share(Bitmap bitmap, String title, String description, String extInfo);

    void shareToQQFriend(Bitmap bitmap, String title, String description, String extInfo);

    void shareToQZone(Bitmap bitmap, String title, String description, String extInfo);

    void shareToWXFriend(Bitmap bitmap, String title, String description, String extInfo);

    void shareToWXTimeline(Bitmap bitmap, String title, String description, String extInfo);

    void shareURLToQQFriend(String imageUrl, String url, String title, String description, String extInfo);

    void shareURLToQZone(String imageUrl, String url, String title, String description, String extInfo);

    void shareURLToWXFriend(String imageUrl, String url, String title, String description, String extInfo);

    void shareURLToWXTimeline(String imageUrl, String url, String title, String description, String extInfo);
}
