/*
 * Shows a ShareView whose buttons send a title, summary, image URL and target link to QQ, Qzone, a
 * WeChat chat or WeChat Moments. Each button first reports to the caller's ShareActions, then
 * builds either a Bundle (QQ, Qzone) or a WeChat webpage request. The WeChat chat path downloads
 * the image with a ThumbDownloadTask and sends only after the download succeeds. The Tencent and
 * IWXAPI clients come from their holders at construction, and show() must be called to display the
 * dialog.
 */
package com.tencent.ysdk.shell;

import android.os.AsyncTask;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.SdkContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class ShareHelper {

    private final Tencent tencent;
    private final IWXAPI wxApi;
    private final ShareView shareDialog;
    private final String title;
    private final String summary;
    private final String imageUrl;
    private final String targetUrl;

    public ShareHelper(String title, String summary, String imageUrl, String targetUrl, final ShareActions actions, ShareView.DismissListener dismissListener) {
        this.tencent = QQSdkHolder.getInstance().getTencent();
        this.wxApi = WXApiHolder.getInstance().getWXApi();
        this.shareDialog = new ShareView(SdkContext.getInstance().getActivity());
        this.title = title;
        this.summary = summary;
        this.imageUrl = imageUrl;
        this.targetUrl = targetUrl;

        // Screenshot and forum options are hidden before the callback is attached.
        shareDialog.setScreenshotVisible(false);
        shareDialog.setBbsVisible(false);
        shareDialog.setShareCallback(new ShareView.ShareCallback() {
            @Override
            public void shareToQQ() {
                // 分享到QQ.
                actions.onQQShare();

                Bundle params = buildShareBundle(false);
                // The QQ listener ignores every outcome, so the caller only hears about a share
                // through ShareActions, which fires before the share is attempted.
                tencent.shareToQQ(SdkContext.getInstance().getActivity(), params, new IUiListener() {
                    @Override
                    public void onComplete(Object o) {

                    }

                    @Override
                    public void onError(UiError uiError) {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onWarning(int i) {

                    }
                });
            }

            @Override
            public void shareToQzone() {
                // 分享到空间.
                actions.onQzoneShare();

                Bundle params = buildShareBundle(true);
                tencent.shareToQzone(SdkContext.getInstance().getActivity(), params, new IUiListener() {
                    @Override
                    public void onComplete(Object o) {

                    }

                    @Override
                    public void onError(UiError uiError) {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onWarning(int i) {

                    }
                });
            }
            
            @Override
            public void shareToWX() {
                // 分享给微信好友.
                actions.onWeChatShare();
                
                final SendMessageToWX.Req req = buildWxRequest(false);
                // Only chat shares carry a thumbnail. If the download fails, the error is logged
                // and nothing is sent to WeChat.
                new ThumbDownloadTask(new ThumbCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        Logger.error("YSDK", "分享图片连接加载失败"+e);
                    }
                    
                    @Override
                    public void onSuccess(byte[] thumbData) {
                        // req is final so this callback can attach the downloaded bytes and send
                        // it on the main thread.
                        req.message.thumbData = thumbData;
                        wxApi.sendReq(req);
                    }
                }).execute(imageUrl);
            }
            
            @Override
            public void shareToBbs() {
            }
            
            @Override
            public void shareToWXTimeline() {
                actions.onWeChatTimelineShare();
                // 分享至朋友圈.
                final SendMessageToWX.Req req = buildWxRequest(true);
                wxApi.sendReq(req);
            }
        });
        shareDialog.setDismissListener(dismissListener);
    }

    /**
     * Both bundles share title, summary, targetUrl and req_type 1. Qzone takes imageUrl as a
     * one-item string list, while QQ takes it as a single string plus the app name from
     * AppInfoUtils.
     */
    private Bundle buildShareBundle(boolean qzone) {
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        params.putInt("req_type", 1);
        if (qzone) {
            ArrayList<String> imageUrls = new ArrayList<>();
            imageUrls.add(imageUrl);
            params.putStringArrayList("imageUrl", imageUrls);
        } else {
            params.putString("imageUrl", imageUrl);
            params.putString("appName", AppInfoUtils.getAppName(SdkContext.getInstance().getContext()));
        }
        return params;
    }

    private SendMessageToWX.Req buildWxRequest(boolean timeline) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = targetUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = summary;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is "WXShare" followed by the current millisecond time, so two
        // requests built in the same millisecond get the same id.
        req.transaction = "WXShare" + System.currentTimeMillis();
        req.message = msg;
        // timeline chooses Moments (WXSceneTimeline); otherwise the message goes to a chat
        // (WXSceneSession).
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return req;
    }

    public void show() {
        shareDialog.show();
    }
    
    public interface ShareActions {

        void onQQShare();

        void onQzoneShare();

        void onWeChatShare();

        void onWeChatTimelineShare();
    }
    
    public interface ThumbCallback {
        
        void onSuccess(byte[] thumbData);
        
        void onFailure(Exception e);
    }
    
    /**
     * 分享图片异步下载
     */
    public static class ThumbDownloadTask extends AsyncTask<String, Void, byte[]> {
        
        private final ThumbCallback callback;
        private Exception error;
        
        public ThumbDownloadTask(ThumbCallback callback) {
            this.callback = callback;
        }
        
        /**
         * Downloads urls[0] only, so any further urls are ignored. The stream is read in 1024-byte
         * chunks into a growing buffer; a 2500-byte image whose reads fill the buffer arrives as
         * 1024 + 1024 + 452 bytes.
         */
        protected byte[] downloadThumb(String... urls) {
            byte[] thumbData;
            InputStream is = null;
            try {
                URL source = new URL(urls[0]);
                is = source.openConnection().getInputStream();
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                int count;
                while ((count = is.read(buffer)) != -1) {
                    data.write(buffer, 0, count);
                }
                thumbData = data.toByteArray();
                data.close();
                is.close();
            } catch (IOException e) {
                error = e;
                e.printStackTrace();
                // Returning null with error set is what makes deliverResult call onFailure.
                return null;
            } finally {
                // On the IOException path the stream is closed here; on success it was already
                // closed inside the try.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            
            return thumbData;
        }
        
        @Override
        protected byte[] doInBackground(String... strings) {
            return downloadThumb(strings);
        }
        
        protected void deliverResult(byte[] data) {
            if (callback == null) {
                return;
            }
            
            // error is checked first, so a stored IOException always goes to onFailure instead of
            // onSuccess.
            if (error != null) {
                callback.onFailure(error);
                return;
            }
            
            callback.onSuccess(data);
        }
        
        @Override
        protected void onPostExecute(byte[] data) {
            // onPostExecute runs on the main thread, so both callbacks may touch UI, as the WeChat
            // send does.
            deliverResult(data);
        }
    }

}
