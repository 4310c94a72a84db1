/*
 * Reads the image file into memory at construction, then posts it as JSON to the player URL from
 * the dispatcher's thread. The JSON holds the base64 bytes, the share type's enum name and the
 * capture flag. Both outcomes build a fresh ShareResponse and pass it to the callback, so a
 * network error reaches the caller the same way as a refused upload.
 */
package com.tencent.ysdk.shell;

import android.util.Base64;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.share.impl.ShareRet;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Uploads a share's image, as the file is when the request is made, for the current player; the
 * backend answers the URL it serves the image at (ShareResponse).
 */
public class ShareRequest extends BaseRequest {
    private final byte[] image;
    private final ShareRet.ShareType shareType;
    private final boolean fromCapture;
    private final ResponseCallback callback;

    public ShareRequest(File image, ShareRet.ShareType shareType, boolean fromCapture, ResponseCallback callback) {
        super("/share/upload_image");
        // Read now, not at send time, so later changes to the file do not change the upload; an
        // unreadable file uploads zero bytes.
        this.image = read(image);
        this.shareType = shareType;
        this.fromCapture = fromCapture;
        this.callback = callback;
    }

    @Override
    protected String getUrl() {
        return getPlayerUrl();
    }

    /** The image as base64 PNG, with its channel and whether it is a screen capture. */
    @Override
    protected byte[] getPostData() {
        try {
            // NO_WRAP keeps the base64 on one line inside the JSON string, and share_type is the
            // enum constant's name as written.
            return new JSONObject().put("image", Base64.encodeToString(image, Base64.NO_WRAP))
                    .put("share_type", shareType.name()).put("is_capture", fromCapture).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            // If the JSON cannot be built, the body is empty.
            return new byte[0];
        }
    }

    private static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            Logger.error("YSDK_SHARE", "image not read: " + e);
            // An empty array rather than null, so getPostData still encodes it and the image field
            // becomes an empty string.
            return new byte[0];
        }
    }

    @Override
    protected void onResponse(int statusCode, JsonObjectWrapper json) {
        // A new ShareResponse for each answer, unlike QueryRequest, which refills the one it was
        // given.
        ShareResponse response = new ShareResponse();
        response.parseResponse(statusCode, json);
        callback.onResponse(response);
    }

    @Override
    protected void onError(int statusCode, String errorMessage) {
        ShareResponse response = new ShareResponse();
        response.parseError(statusCode, errorMessage);
        callback.onResponse(response);
    }
}
