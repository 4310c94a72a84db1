/*
 * Implements the share module: init decides whether a QQ instance bound to this app's FileProvider
 * can be used, then builds the channel helpers and an internal callback that forwards results to
 * the registered user callback and reports statistics. Each share entry point replaces the shared
 * shareRet, which the QQ listener, the BBS callback, the WX intent check and the reporters later
 * read or mutate, so only the most recently started share is tracked. Image shares run from the
 * panel through shareImageSafely into prepareShareImage, which may watermark the bitmap, saves it
 * as a PNG in the cache dir and either shares the file directly or uploads it through the request
 * dispatcher. URL shares go straight to the QQ helper, or for WX download the image first. The
 * helpers and forwarding callback exist only after init runs with the share switch on.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.shell.framework.SdkContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class ShareModuleImpl extends BaseModule
        implements ShareApi {
    /**
     * Created on the first panel show with the activity current at that time, and reused for every
     * later panel.
     */
    private ShareView shareView;

    private QQShareListener qqShareListener;

    /**
     * Set by regShareCallBack; while null, results are only logged and reported.
     */
    private ShareCallBack userCallBack;
    WXShareHelper wxShareHelper;
    BbsShareHelper bbsShareHelper;
    /**
     * Result record of the share in progress; replaced by every share entry point, then filled
     * with retCode and retMsg by whichever listener reports back before it is passed to
     * shareCallBack.
     */
    ShareRet shareRet;
    /**
     * Set true by captureScreen just before the panel opens, and false by share and after each QQ
     * upload response; copied into each new image ShareRet as isFromCap.
     */
    boolean isFromCapture = false;

    /**
     * True only when init found both the FileProvider and the expected filepaths entries;
     * prepareShareImage uses it to decide watermarking and whether QQ gets a local file or an
     * uploaded URL.
     */
    private boolean qqFileProviderReady = false;

    private IWXAPI wxApi;

    private Tencent qqApi;
    private QQShareHelper qqShareHelper;
    private ScreenCapturer screenCapturer;
    /**
     * Internal forwarder built in initShareChannels; the QQ listener, the BBS callback and
     * handleWxErrCode all report through it.
     */
    ShareCallBack shareCallBack;
    /**
     * Incremented on every addWaterMark call that has no watermark bitmap, so QR requests stop
     * after five such calls per module instance.
     */
    private int qrCodeRequestCount = 0;

    public ShareModuleImpl() {
        this.moduleName = "share";
    }

    /**
     * Returns true at the first provider whose package is this app and whose class is the androidx
     * FileProvider, and false when the scan finds none.
     */
    private boolean hasFileProvider() {
        String packageName = SdkContext.getInstance().getPackageName();
        for (ProviderInfo providerInfo : SdkContext.getInstance().getContext().getPackageManager()
                .queryContentProviders(null, 0, 0)) {
            if ((providerInfo.packageName.equals(packageName)) && (providerInfo.name.equals("androidx.core.content.FileProvider"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs an xml resource named filepaths holding both an external-files-path entry
     * (opensdk_external, images/tmp) and a root-path entry named opensdk_root. A missing resource
     * returns false at once; a parse error is printed and the flags found before it decide the
     * result.
     */
    private boolean hasOpenSdkFilePaths() {

        int resId = SdkContext.getInstance().getContext().getResources()
                .getIdentifier("filepaths", "xml", SdkContext.getInstance().getPackageName());
        if (resId == 0) {
            return false;
        }
        Log.d("YSDK_SHARE", "hasOpenSdkInFilePath: " + resId);

        boolean hasExternalPath = false;
        boolean hasRootPath = false;
        try (XmlResourceParser parser = SdkContext.getInstance().getContext().getResources().getXml(resId)) {
            // 1 = END_DOCUMENT, 2 = START_TAG
            for (int eventType = parser.getEventType(); eventType != 1; eventType = parser.next()) {
                if (eventType == 2) {
                    String tagName = parser.getName();
                    switch (tagName) {
                        case "external-files-path":
                            // Once one matching entry of a kind is found, later tags of that kind
                            // are not examined, so a single match is enough.
                            if (!hasExternalPath) {
                                hasExternalPath = hasXmlPathEntry(parser, "opensdk_external", "images/tmp");
                            }
                            break;
                        case "root-path":
                            if (!hasRootPath) {
                                hasRootPath = hasXmlPathEntry(parser, "opensdk_root", "");
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        return hasExternalPath && hasRootPath;
    }

    private void initShareChannels() {
        // Both checks must pass; otherwise the shared instance from QQSdkHolder is reused and
        // qqFileProviderReady stays false.
        if ((hasFileProvider()) && (hasOpenSdkFilePaths())) {
            Log.d("YSDK_SHARE", "【1】QQ分享初始化");
            // The authority passed is the package name plus .fileprovider, e.g. com.example.game
            // gives com.example.game.fileprovider.
            this.qqApi = Tencent.createInstance(SdkContext.getInstance().getAppId(),
                    SdkContext.getInstance().getContext(),
                    SdkContext.getInstance().getPackageName() + ".fileprovider");
            this.qqFileProviderReady = true;
        } else {
            this.qqApi = QQSdkHolder.getInstance().getTencent();
        }
        this.wxApi = WXApiHolder.getInstance().getWXApi();
        this.qqShareListener = new QQShareListener();

        // The QQ helper gets the same listener that onActivityResult passes to the QQ SDK, so QQ
        // results land in one place.
        this.qqShareHelper = new QQShareHelper(this.qqApi, this.qqShareListener);

        this.wxShareHelper = new WXShareHelper(this.wxApi);

        this.bbsShareHelper = new BbsShareHelper(new BbsShareCallback());

        this.screenCapturer = new ScreenCapturer();

        // Each method forwards to the user callback first, then reports. URL shares are reported
        // through ShareReporter with the URL and return early. Image shares are reported as
        // YSDK_Icon_SHARE_PANEL_CALLBACK with fields read from the module's shareRet, and any
        // exception while building that report is only printed.
        this.shareCallBack = new ShareCallBack() {
            @Override
            public void onCancel(ShareRet ret) {
                if (ShareModuleImpl.this.userCallBack != null) {
                    ShareModuleImpl.this.userCallBack.onCancel(ret);
                } else {
                    Logger.error("YSDK_SHARE", "Share Call Back not reg!");
                }

                // Cancel and error both report status -1 for URL shares; only onSuccess reports 0.
                if (ShareReporter.isUrlShare(ret)) {
                    ShareReporter.reportShareStatus(-1, ret.url, ret.shareType, String.valueOf(ret.retCode), ret.retMsg);
                    return;
                }
                try {
                    HashMap<String, String> params = new HashMap<>();
                    // Reads the module field rather than ret; the two are the same object whenever
                    // the call comes from this class's listeners, which all pass shareRet.
                    params.put("shareChannel", ShareModuleImpl.this.shareRet.shareType.name());
                    params.put("isScreenCap", String.valueOf(ShareModuleImpl.this.shareRet.isFromCap));
                    params.put("extInfo", ShareModuleImpl.this.shareRet.extInfo);
                    params.put("shareResult", "CANCEL");
                    StatReporter.report("YSDK_Icon_SHARE_PANEL_CALLBACK", 0, "click", params);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }


            @Override
            public void onError(ShareRet ret) {

                if (ShareModuleImpl.this.userCallBack != null) {
                    ShareModuleImpl.this.userCallBack.onError(ret);
                } else {
                    Logger.error("YSDK_SHARE", "Share Call Back not reg!");
                }

                if (ShareReporter.isUrlShare(ret)) {
                    ShareReporter.reportShareStatus(-1, ret.url, ret.shareType, String.valueOf(ret.retCode), ret.retMsg);
                    return;
                }
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("shareChannel", ShareModuleImpl.this.shareRet.shareType.name());
                    params.put("isScreenCap", String.valueOf(ShareModuleImpl.this.shareRet.isFromCap));
                    params.put("extInfo", ShareModuleImpl.this.shareRet.extInfo);
                    // The code and message are folded into the shareResult text, e.g. retCode 5
                    // with retMsg x gives Error code:5 Error msg:x.
                    params.put("shareResult", "Error code:" + ShareModuleImpl.this.shareRet.retCode + " Error msg:" + ShareModuleImpl.this.shareRet.retMsg);
                    StatReporter.report("YSDK_Icon_SHARE_PANEL_CALLBACK", 0, "click", params);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }


            @Override
            public void onSuccess(ShareRet ret) {
                Logger.debug("YSDK_SHARE", ret.toString());
                if (ShareModuleImpl.this.userCallBack != null) {
                    ShareModuleImpl.this.userCallBack.onSuccess(ret);
                } else {
                    Logger.error("YSDK_SHARE", "Share Call Back not reg!");
                }

                if (ShareReporter.isUrlShare(ret)) {
                    ShareReporter.reportShareStatus(0, ret.url, ret.shareType, String.valueOf(ret.retCode), ret.retMsg);
                    return;
                }
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("shareChannel", ShareModuleImpl.this.shareRet.shareType.name());
                    params.put("shareResult", "SUCCESS");
                    params.put("isScreenCap", String.valueOf(ShareModuleImpl.this.shareRet.isFromCap));
                    params.put("extInfo", ShareModuleImpl.this.shareRet.extInfo);
                    StatReporter.report("YSDK_Icon_SHARE_PANEL_CALLBACK", 0, "click", params);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * Needs shareRet with a non-null shareType, or the name() call throws; each caller sets it
     * just before.
     */
    private void reportShareClick() {
        HashMap<String, String> params = new HashMap<>();
        params.put("shareChannel", this.shareRet.shareType.name());
        params.put("isScreenCap", String.valueOf(this.shareRet.isFromCap));
        params.put("extInfo", this.shareRet.extInfo);
        StatReporter.report("YSDK_Icon_SHARE_CLICK", 0, "click", params);
    }

    @Override
    public void init() {
        super.init();
        // The switch defaults to on; when it is off nothing is built, so setScreenCapturer does
        // nothing and captureScreen only logs.
        if (ConfigSwitch.getBoolean("YSDK_SHARE_SWITCH", true)) {
            initShareChannels();
        } else {
            Logger.warn("YSDK_SHARE", "Share Module is closed");
        }
    }

    /**
     * Any exception from building or dispatching the image is caught, reported as a Native Error
     * for build Image, and turned into a null return; callers still report the click.
     */
    File shareImageSafely(Bitmap bitmap, String title, String description, String extInfo) {
        try {
            return prepareShareImage(bitmap, title, description);
        } catch (Exception e) {
            e.printStackTrace();
            reportApiResult(-1, "-1", "Native Error", "build Image");
        }
        return null;
    }

    /**
     *
     * @param retCode 返回的ret状态码
     * @param errCode 错误码
     * @param errMsg 错误信息
     * @param methodName 调用方法名
     */
    protected void reportApiResult(int retCode, String errCode, String errMsg, String methodName) {

        // Reads this.shareRet, so a share must have started; a background task that finishes after
        // a newer share began is reported under the newer share's channel.
        HashMap<String, String> params = new HashMap<>();
        // 当前调用的渠道
        params.put("shareChannel", this.shareRet.shareType.name());
        // 是否是截屏回调
        params.put("isScreenCap", String.valueOf(this.shareRet.isFromCap));
        // 额外信息
        params.put("extInfo", this.shareRet.extInfo);

        // 错误码
        params.put("errCode", errCode);
        // 错误信息
        params.put("errMsg", errMsg);
        StatReporter.report("YSDK_Icon_SHARE_API", retCode, methodName, params);
    }

    /**
     * Reports the panel opening, then binds the panel buttons to the matching shareTo methods with
     * these same arguments, so a press re-enters the normal channel path. extInfo is forwarded as
     * given here; share sanitizes it first and each shareTo method sanitizes it again.
     */
    public void showSharePanel(final Bitmap bitmap, final String title, final String description, boolean screenCapture, final String extInfo) {
        Logger.debug("YSDK_SHARE", "show share panel");
        HashMap<String, String> params = new HashMap<>();
        // 是否是截屏分享
        params.put("isScreenCap", String.valueOf(screenCapture));
        // 额外参数
        params.put("extInfo", extInfo);
        StatReporter.report("YSDK_Icon_SHARE_PANEL_OPEN", 0, "open", params);

        if (this.shareView == null) {
            this.shareView = new ShareView(SdkContext.getInstance().getActivity());
        }
        this.shareView.setScreenshotVisible(screenCapture);

        this.shareView.setScreenshot(bitmap);

        this.shareView.setShareCallback(new ShareView.ShareCallback() {
            @Override
            public void shareToQQ() {
                ShareModuleImpl.this.shareToQQFriend(bitmap, title, description, extInfo);
            }

            @Override
            public void shareToQzone() {
                ShareModuleImpl.this.shareToQZone(bitmap, title, description, extInfo);
            }

            @Override
            public void shareToWX() {
                ShareModuleImpl.this.shareToWXFriend(bitmap, title, description, extInfo);
            }

            @Override
            public void shareToBbs() {
                ShareModuleImpl.this.shareBBS(bitmap, title, description, extInfo);
            }

            @Override
            public void shareToWXTimeline() {
                ShareModuleImpl.this.shareToWXTimeline(bitmap, title, description, extInfo);
            }
        });

        this.shareView.show();
    }

    public File saveBitmapToFile(Bitmap bitmap) {
        // The name uses the current time to the second (game, a 14-digit timestamp, .png), so two
        // saves within one second write to the same file and the later one overwrites it.
        String fileName = String.format("game%s.png", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())));
        File cacheDir = SdkContext.getInstance().getContext().getCacheDir();
        File file = new File(cacheDir.toString(), fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returned even when creation or writing failed, since those errors were only printed;
        // callers may get an empty or partial file but never null.
        return file;
    }

    /**
     * Same setup as the other image channels: a fresh ShareRet typed BBS, then the image build,
     * then the click report.
     */
    public void shareBBS(Bitmap bitmap, String title, String description, String rawExtInfo) {
        String extInfo = sanitizeExtInfo(rawExtInfo);

        this.shareRet = new ShareRet();
        this.shareRet.extInfo = extInfo;
        this.shareRet.shareType = ShareRet.ShareType.BBS;
        this.shareRet.isFromCap = this.isFromCapture;
        shareImageSafely(bitmap, title, description, extInfo);

        reportShareClick();
    }

    /**
     * Landscape images (width greater than height) scale by width, others by height, with a ratio
     * and clamp per size band. Worked: 1920x1080 gives (int)(1920*0.1)=192; 800x480 gives
     * max(100,112)=112; 600x400 gives max(90,92)=92; 4000x3000 gives min(320,360)=320; 720x1280
     * gives (int)(1280*0.1)=128.
     */
    private static int getWatermarkWidth(Bitmap bitmap) {
        int imgWidth, result;
        if (bitmap.getWidth() > bitmap.getHeight()) {
            imgWidth = bitmap.getWidth();
            if (imgWidth >= 3840) return Math.min((int) (imgWidth * 0.08), 360);
            if (imgWidth <= 640) return Math.max((int) (imgWidth * 0.15), 92);
            return imgWidth <= 960 ? Math.max((int) (imgWidth * 0.125), 112) : (int) (imgWidth * 0.1);
        }
        // Square images take this branch too, so they are scaled by height.
        imgWidth = bitmap.getHeight();
        if (imgWidth >= 3840) {
            result = Math.min((int) (imgWidth * 0.09), 384);
        } else if (imgWidth <= 640) {
            result = Math.max((int) (imgWidth * 0.12), 72);
        } else {
            result = imgWidth <= 960 ? Math.max((int) (imgWidth * 0.11), 100) : (int) (imgWidth * 0.1);
        }

        return result;
    }

    /**
     * Draws the watermark, scaled to getWatermarkWidth with its aspect ratio kept, 16 px in from
     * the bottom-right corner of a copy; the input bitmap is left unchanged. With no watermark it
     * dispatches a DownloadRequest for a QR image and draws the bundled QR drawable for this call.
     */
    private Bitmap addWaterMark(Bitmap bitmap, Bitmap waterMarkBitmap) {
        final int padding = 16;
        float left, top;

        if (waterMarkBitmap == null) {
            // The response is not awaited: it stores the decoded image's file path and the
            // download link in KeyValueStore, where prepareShareImage looks up the path on later
            // shares.
            final ResponseCallback responseCallback = new ResponseCallback() {
                @Override
                public void onResponse(Object object) {
                    DownloadResponse downloadResponse = (DownloadResponse) object;
                    Log.d("YSDK_SHARE", "onResponse: " + downloadResponse);
                    if (downloadResponse != null) {
                        byte[] imgBuff = downloadResponse.imageData;
                        Bitmap resultBitmap = null;

                        if (imgBuff != null) {
                            resultBitmap = BitmapFactory.decodeByteArray(imgBuff, 0, imgBuff.length);
                        }

                        if (resultBitmap != null) {
                            // Saved via SdkContext and then recycled; only the path is kept.
                            File resultFile = SdkContext.getInstance().saveBitmap(resultBitmap);
                            Log.d("YSDK_SHARE", "微下载二维码路径：" + resultFile.getAbsolutePath());

                            KeyValueStore.put("key_micro_download_file_path", resultFile.getAbsolutePath());
                            resultBitmap.recycle();
                        }

                        String link = downloadResponse.downloadUrl;
                        if (link != null) {
                            Log.d("YSDK_SHARE", "微下载链接：" + link);

                            KeyValueStore.put("key_micro_download_url", link);
                        }
                    }
                }
            };

            // request the QR code at most five times
            if (this.qrCodeRequestCount++ < 5) {

                DownloadRequest downloadRequest = new DownloadRequest(responseCallback);

                RequestDispatcher.getInstance().dispatch(downloadRequest);
            }

            // Used for this call whether or not a request was dispatched.
            waterMarkBitmap = BitmapFactory.decodeResource(
                    SdkContext.getInstance().getActivity().getResources(),
                    ResourceUtil.getDrawableId("com_tencent_ysdk_icon_qr_code"));
        }
        int watermarkWidth = getWatermarkWidth(bitmap);
        // Keeps the aspect ratio with integer division: a 200x100 watermark at width 192 becomes
        // 192x96.
        int watermarkHeight = waterMarkBitmap.getHeight() * watermarkWidth / waterMarkBitmap.getWidth();
        Log.d("YSDK_SHARE", "addWaterMark: " + watermarkHeight + " * " + watermarkWidth);
        Bitmap newWatermarkBitmap = Bitmap.createScaledBitmap(waterMarkBitmap, watermarkWidth, watermarkHeight, true);
        // Worked for 1920x1080 with a 192x96 mark: left = 1920-192-16 = 1712, top = 1080-96-16 =
        // 968.
        left = bitmap.getWidth() - newWatermarkBitmap.getWidth() - padding;
        top = bitmap.getHeight() - newWatermarkBitmap.getHeight() - padding;

        // Drawing needs a mutable bitmap, so the copy is drawn on instead of the caller's bitmap.
        Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(
                newWatermarkBitmap,
                left,
                top,
                null);

        return newBitmap;
    }

    /**
     * Builds the image to share and starts the share for the current shareRet type; returns the
     * saved file, or null when bitmap is null.
     */
    private File prepareShareImage(
            Bitmap bitmap,
            String title,
            String description) {
        File resultImageFile = null;
        Log.d("YSDK_SHARE", "【2】title : " + title + ", description : " + description);
        ShareRet.ShareType shareType = this.shareRet.shareType;
        // A null bitmap returns null with nothing shared; the calling shareTo method still reports
        // the click.
        if (null == bitmap) {
            return null;
        }
        Bitmap newBitmap = bitmap;
        if (this.qqFileProviderReady) {
            // With the QQ FileProvider ready, only pure image shares (title or description null or
            // empty) and BBS shares are watermarked; titled shares keep the plain image.
            if ((title == null) || (description == null) || (title.isEmpty()) || (description.isEmpty())
                    || (shareType == ShareRet.ShareType.BBS)) {
                Log.d("YSDK_SHARE", "【3】纯图片分享");
                String download_file_path = (String) KeyValueStore.get("key_micro_download_file_path", "");
                if (!"".equals(download_file_path)) {
                    // If the stored file can no longer be decoded, decodeFile yields null and
                    // addWaterMark falls back to the bundled drawable and a new request.
                    Bitmap waterMarkBitmap = BitmapFactory.decodeFile(download_file_path);
                    newBitmap = addWaterMark(bitmap, waterMarkBitmap);
                } else {
                    newBitmap = addWaterMark(bitmap, null);
                }

                resultImageFile = saveBitmapToFile(newBitmap);
            } else {
                resultImageFile = saveBitmapToFile(bitmap);
            }
        } else {
            // Without the FileProvider, every share is watermarked.
            String download_file_path = (String) KeyValueStore.get("key_micro_download_file_path", "");
            if (!"".equals(download_file_path)) {
                Bitmap waterMaskBitmap = BitmapFactory.decodeFile(download_file_path);
                newBitmap = addWaterMark(bitmap, waterMaskBitmap);
            } else {
                newBitmap = addWaterMark(bitmap, null);
            }

            resultImageFile = saveBitmapToFile(newBitmap);
        }

        if (resultImageFile != null) {
            // QQ and QZone get a local file path only when the FileProvider is ready; WX and BBS
            // always share the local file; any other type returns the file without sharing.
            switch (shareType) {
                case QQFriend:
                    if (this.qqFileProviderReady) {
                        this.qqShareHelper.shareImageToQQ(resultImageFile.getAbsolutePath(), title, description);
                        return resultImageFile;
                    }
                    // Leaving the switch goes to the upload path below, which uploads the
                    // watermarked bitmap.
                    break;
                case QZone:
                    if (this.qqFileProviderReady) {
                        this.qqShareHelper.shareImageToQZone(resultImageFile.getAbsolutePath(), title, description);
                        return resultImageFile;
                    }
                    break;
                case WXFriend:
                    if (this.qqFileProviderReady) {
                        this.wxShareHelper.shareImageToFriend(resultImageFile, title, description);
                    } else {
                        // Without the FileProvider, WX shares drop the title and description.
                        this.wxShareHelper.shareImageToFriend(resultImageFile, null, null);
                    }
                    return resultImageFile;
                case WXTimeLine:
                    if (this.qqFileProviderReady) {
                        this.wxShareHelper.shareImageToTimeline(resultImageFile, title, description);
                    } else {
                        this.wxShareHelper.shareImageToTimeline(resultImageFile, null, null);
                    }
                    return resultImageFile;
                case BBS:
                    this.bbsShareHelper.share(resultImageFile,
                            title,
                            description,
                            "http://qzs.qq.com/open/mobile/community/index.html#/edit?posttag=103&screenshot=1");
                    return resultImageFile;
                default:
                    return resultImageFile;
            }

            // QQ without a usable FileProvider: upload the image and share it by URL
            return buildShareImage(newBitmap, title, description);
        }

        return resultImageFile;
    }

    /**
     * Saves the bitmap, uploads it through a ShareRequest, and on a response with ret 0 shares the
     * returned imageUrl to QQ or QZone; any other ret is reported with the response's errorCode
     * and msg. Either way the local file is marked for deletion at exit and isFromCapture is
     * reset.
     */
    private void shareQQImage(
            final Bitmap bitmap,
            final String title,
            final String description,
            final ShareRet.ShareType shareType) {
        final File imageFile = saveBitmapToFile(bitmap);
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(Object object) {
                Logger.debug(object.toString());
                ShareResponse response = (ShareResponse) object;
                if (response.ret == 0) {
                    reportApiResult(0, "0", "", "request QQ success");
                    if (shareType == ShareRet.ShareType.QQFriend) {
                        qqShareHelper.shareImageUrlToQQ(response.imageUrl, title, description);
                    } else if (shareType == ShareRet.ShareType.QZone) {
                        qqShareHelper.shareImageUrlToQZone(response.imageUrl, title, description);
                    }

                    reportApiResult(0, "0", "", "requestQQ");
                } else {
                    Logger.error("share get bad response");
                    reportApiResult(-1, String.valueOf(response.errorCode), response.msg, "requestQQ");
                }

                // deleteOnExit removes the file only when the JVM ends normally, so the PNG stays
                // in the cache for the rest of the session.
                imageFile.deleteOnExit();
                isFromCapture = false;
            }
        };

        // Uses the module's current shareRet type and capture flag at dispatch time, not the
        // shareType parameter.
        ShareRequest shareRequest = new ShareRequest(imageFile, this.shareRet.shareType, this.isFromCapture, responseCallback);
        RequestDispatcher.getInstance().dispatch(shareRequest);
    }

    /**
     * QQ and QZone URL types pass imageUrl straight to the QQ helper; WX URL types need image
     * bytes, so the image is downloaded first; other types do nothing.
     */
    private void shareUrlByPlatform(
            String imageUrl,
            String url,
            String title,
            String description) {
        ShareRet.ShareType share_type = this.shareRet.shareType;
        if ((share_type == ShareRet.ShareType.QQFriendURL) || (share_type == ShareRet.ShareType.QZoneURL)) {
            shareUrlByType(imageUrl, url, title, description, share_type);
        } else if ((share_type == ShareRet.ShareType.WXFriendURL) || (share_type == ShareRet.ShareType.WXTimeLineURL)) {
            downloadAndShareWx(imageUrl, url, title, description, share_type);
        }
    }

    private void shareUrlByType(
            String imageUrl,
            String url,
            String title,
            String description,
            ShareRet.ShareType shareType) {
        if (shareType == ShareRet.ShareType.QQFriendURL) {
            this.qqShareHelper.shareUrlToQQ(imageUrl, url, title, description);
        } else if (shareType == ShareRet.ShareType.QZoneURL) {
            this.qqShareHelper.shareUrlToQZone(imageUrl, url, title, description);
        }
    }

    /**
     * Scans the attributes of the tag the parser is on and returns true only if it has a name
     * equal to name and a path equal to path; a tag missing either attribute gives false. For
     * example, an external-files-path tag with name opensdk_external and path images/tmp matches
     * (opensdk_external, images/tmp).
     */
    private boolean hasXmlPathEntry(XmlResourceParser parser, String name, String path) {
        boolean nameMatches = false;
        boolean pathMatches = false;
        int i = 0;
        while (i < parser.getAttributeCount()) {
            Log.d("YSDK_SHARE", "name: " + parser.getAttributeName(i) + " value: "
                    + parser.getAttributeValue(i));
            if (("name".equals(parser.getAttributeName(i))) &&
                    (name.equals(parser.getAttributeValue(i)))) {
                nameMatches = true;
            } else if (("path".equals(parser.getAttributeName(i)))
                    && (path.equals(parser.getAttributeValue(i)))) {
                pathMatches = true;
            }
            i++;
        }
        return (nameMatches) && (pathMatches);
    }


    /**
     * QQ and QZone go through the upload-and-share-URL path, other types through shareImageByType.
     * It then saves the bitmap again and reports build Image as successful as soon as the requests
     * are dispatched, before any response arrives.
     */
    private File buildShareImage(
            Bitmap bitmap,
            String title,
            String description) {
        ShareRet.ShareType shareType = this.shareRet.shareType;
        if ((shareType == ShareRet.ShareType.QQFriend) || (shareType == ShareRet.ShareType.QZone)) {
            shareQQImage(bitmap, title, description, shareType);
        } else {
            shareImageByType(bitmap, title, description, shareType);
        }

        File file = saveBitmapToFile(bitmap);

        reportApiResult(0, "0", "", "build Image");

        return file;
    }

    /**
     * Maps the WX error code to a ShareRet code and message: -2 becomes a cancel, 0 a success, and
     * -1, -3, -4, -5 and any other value an error. Does nothing when the forwarding callback was
     * never built.
     */
    private void handleWxErrCode(int errCode) {
        ShareCallBack nativeCallBack = this.shareCallBack;
        if (nativeCallBack == null) {
            return;
        }
        switch (errCode) {
            case -4:
                this.shareRet.retCode = ShareRet.ERR_WX_ERR_AUTH_DENIED;
                this.shareRet.retMsg = "认证失败";
                nativeCallBack.onError(this.shareRet);
                break;
            case -5:
                this.shareRet.retCode = ShareRet.ERR_WX_ERR_UNSUPPORT;
                this.shareRet.retMsg = "微信不支持";
                nativeCallBack.onError(this.shareRet);
                break;
            case -1:
                this.shareRet.retCode = ShareRet.ERR_WX_ERR_ERR_COMM;
                this.shareRet.retMsg = "一般未知错误";
                nativeCallBack.onError(this.shareRet);
                break;
            case -2:
                this.shareRet.retCode = ShareRet.ERR_WX_ERR_USER_CANCEL;
                this.shareRet.retMsg = "用户取消";
                nativeCallBack.onCancel(this.shareRet);
                break;
            case -3:
                this.shareRet.retCode = ShareRet.ERR_WX_ERR_SENT_FAILED;
                this.shareRet.retMsg = "发送失败";
                nativeCallBack.onError(this.shareRet);
                break;
            case 0:
                this.shareRet.retCode = ShareRet.SUCCESS;
                this.shareRet.retMsg = "分享成功";
                nativeCallBack.onSuccess(this.shareRet);
                break;
            default:
                this.shareRet.retCode = ShareRet.ERR_WX_ERR_UNKNOWN;
                this.shareRet.retMsg = "未知错误";
                nativeCallBack.onError(this.shareRet);
        }

    }

    /**
     * Saves the bitmap and dispatches a ShareRequest whose callback is a ShareImageTask carrying
     * this module, the saved file, type, title and description, so the response is handled there.
     */
    private void shareImageByType(
            Bitmap bitmap,
            String title,
            String description,
            ShareRet.ShareType shareType) {

        File saveFile = saveBitmapToFile(bitmap);

        ShareImageTask shareImageTask = new ShareImageTask(this, saveFile, shareType, title, description);

        ShareRequest shareRequest = new ShareRequest(saveFile, this.shareRet.shareType, this.isFromCapture, shareImageTask);

        RequestDispatcher.getInstance().dispatch(shareRequest);

    }

    /**
     * Downloads the whole image into memory on a background thread, then on the main thread shares
     * it with url to WX friend or timeline. If the download fails, bcData stays null and nothing
     * is shared, so no share callback follows.
     */
    private void downloadAndShareWx(final String imageUrl,
                                    final String url,
                                    final String title,
                                    final String description,
                                    final ShareRet.ShareType shareType) {

        new AsyncTask() {

            byte[] bcData;

            @Override
            protected Object doInBackground(Object[] objArr) {
                try {
                    bcData = downloadBytes(imageUrl);

                    reportApiResult(0, "0", "", "requestWX_Download_Image");
                } catch (IOException e) {
                    e.printStackTrace();
                    reportApiResult(-1, "-1", "downloadImageError", "requestWX_Download_Image");
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object obj) {
                super.onPostExecute(obj);
                if (bcData != null) {
                    if (shareType == ShareRet.ShareType.WXFriendURL) {
                        wxShareHelper.shareUrlToFriend(bcData, url, title, description);
                    } else if (shareType == ShareRet.ShareType.WXTimeLineURL) {
                        wxShareHelper.shareUrlToTimeline(bcData, url, title, description);
                    }
                }
            }
        }.execute();
    }

    /**
     * Trims, cuts strings longer than 20 characters to their first 19, and keeps the result only
     * if it is all ASCII letters, digits or underscores; otherwise, and for null or empty input,
     * returns an empty string. Examples: ' lvl_3 ' gives lvl_3, 'a b' gives empty, a 20-character
     * word is kept whole and a 21-character one becomes 19.
     */
    private String sanitizeExtInfo(String extInfo) {
        if (TextUtils.isEmpty(extInfo)) {
            return "";
        }
        extInfo = extInfo.trim();
        if (extInfo.length() > 20) {
            extInfo = extInfo.substring(0, 19);
        }
        String regex = "\\w+";
        if (extInfo.matches(regex)) {
            return extInfo;
        }
        return "";
    }

    /**
     * Caches the download in the cache directory under the MD5 of the URL. An existing file is
     * returned without downloading again, whatever its contents. I/O errors propagate to the
     * caller, and a failed download leaves no file behind.
     */
    final File downloadToCache(String url)
            throws IOException {
        String cKey = Md5Util.md5(url);
        File cDir = SdkContext.getInstance().getContext().getCacheDir();
        File f = new File(cDir.toString(), cKey);
        if (!f.exists()) {
            f.createNewFile();
            URL myURL = new URL(url);
            URLConnection connection = myURL.openConnection();
            try (InputStream input = connection.getInputStream();
                 FileOutputStream downloadFile = new FileOutputStream(f)) {
                byte[] data = new byte[1024];
                for (int n = input.read(data); n != -1; n = input.read(data)) {
                    downloadFile.write(data, 0, n);
                }
            } catch (IOException e) {
                // Removing the partial file lets a later call retry instead of returning it from
                // the cache.
                f.delete();
                throw e;
            }
        }

        return f;
    }

    /**
     * Reads the entire response body into a byte array; any IOException from opening or reading
     * propagates to the caller.
     */
    private byte[] downloadBytes(String url)
            throws IOException {
        URL myURL = new URL(url);
        URLConnection connection = myURL.openConnection();
        try (InputStream input = connection.getInputStream()) {
            byte[] buffer = new byte[1024];

            ByteArrayOutputStream downloadFile = new ByteArrayOutputStream();
            for (int n = input.read(buffer); n != -1; n = input.read(buffer)) {
                downloadFile.write(buffer, 0, n);
            }
            byte[] resultData = downloadFile.toByteArray();

            downloadFile.close();

            return resultData;
        }
    }

    @Override
    public void captureScreen() {
        if (this.screenCapturer == null) {
            Logger.error("YSDK_SHARE", "未注册分享截屏功能，请参考Wiki以及YSDK Demo处理截屏&分享模块");
            return;
        }

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objArr) {
                Bitmap bmpScreen = null;
                try {
                    bmpScreen = screenCapturer.capture();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("YSDK_SHARE", "获取屏幕Bitmap异常");
                }
                return bmpScreen;
            }

            @Override
            protected void onPostExecute(Object obj) {
                super.onPostExecute(obj);
                if ((obj == null) || (!(obj instanceof Bitmap))) {
                    Logger.error("YSDK_SHARE", "截屏功能异常，未能截取屏幕图像，请参考Wiki以及YSDK Demo处理截屏&分享模块");
                    return;
                }
                StatReporter.report("YSDK_Icon_CAPTURE_CLICK", 0, "click", null);
                // Set before the panel opens so the ShareRet built for the chosen channel records
                // the share as a screenshot.
                isFromCapture = true;
                showSharePanel(
                        (Bitmap) obj,
                        AppInfoUtils.getAppName(SdkContext.getInstance().getContext()),
                        "游戏截图",
                        isFromCapture,
                        "SDKcaptureImg");
            }
        }.execute();
    }

    @Override
    public boolean checkWXCallBack(Intent intent) {
        Logger.debug("YSDK_SHARE", "onResp");
        if (intent == null) {
            return false;
        }
        String transaction = intent.getStringExtra("wx_transaction");
        if ((TextUtils.isEmpty(transaction)) || (!transaction.startsWith("WXShare"))) {
            return false;
        }
        if (this.shareRet == null) {
            return false;
        }
        handleWxErrCode(intent.getIntExtra("wx_share_err_code", -1));
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only these two request codes are passed to the QQ SDK; every other result is ignored.
        if ((requestCode != 10103) && (requestCode != 10104)) {
            return;
        }
        Tencent.onActivityResultData(requestCode, resultCode, data, this.qqShareListener);
    }

    @Override
    public void regShareCallBack(ShareCallBack callBack) {
        this.userCallBack = callBack;
    }

    @Override
    public void setScreenCapturer(IScreenImageCapturer capturer) {
        // screenCapturer exists only once init has run with the share switch on.
        if (this.screenCapturer != null) {
            this.screenCapturer.setCapturer(capturer);
        }
    }

    @Override
    public void share(Bitmap bitmap, String title, String description, String extInfo) {
        // Resets the capture flag so a panel opened here is not reported as a screenshot share.
        this.isFromCapture = false;
        showSharePanel(bitmap, title, description, false, sanitizeExtInfo(extInfo));
    }

    @Override
    public void shareToQQFriend(Bitmap bitmap, String title, String description, String extInfo) {
        extInfo = sanitizeExtInfo(extInfo);
        this.shareRet = new ShareRet();
        this.shareRet.extInfo = extInfo;
        this.shareRet.shareType = ShareRet.ShareType.QQFriend;
        this.shareRet.isFromCap = this.isFromCapture;
        shareImageSafely(bitmap, title, description, extInfo);

        reportShareClick();
    }

    @Override
    public void shareToQZone(Bitmap bitmap, String title, String description, String extInfo) {
        extInfo = sanitizeExtInfo(extInfo);
        this.shareRet = new ShareRet();
        this.shareRet.extInfo = extInfo;
        this.shareRet.shareType = ShareRet.ShareType.QZone;
        this.shareRet.isFromCap = this.isFromCapture;
        // QZone reports the click before building the image, while the other channels report
        // after.
        reportShareClick();
        shareImageSafely(bitmap, title, description, extInfo);
    }

    @Override
    public void shareToWXFriend(Bitmap bitmap, String title, String description, String extInfo) {
        extInfo = sanitizeExtInfo(extInfo);
        this.shareRet = new ShareRet();
        this.shareRet.extInfo = extInfo;
        this.shareRet.shareType = ShareRet.ShareType.WXFriend;
        this.shareRet.isFromCap = this.isFromCapture;
        shareImageSafely(bitmap, title, description, extInfo);

        reportShareClick();
    }

    @Override
    public void shareToWXTimeline(Bitmap bitmap, String title, String description, String extInfo) {
        extInfo = sanitizeExtInfo(extInfo);
        this.shareRet = new ShareRet();
        this.shareRet.extInfo = extInfo;
        this.shareRet.shareType = ShareRet.ShareType.WXTimeLine;
        this.shareRet.isFromCap = this.isFromCapture;
        shareImageSafely(bitmap, title, description, extInfo);

        reportShareClick();
    }

    @Override
    public void shareURLToQQFriend(String imageUrl, String url, String title, String description, String extInfo) {
        // URL shares also store the URL and always mark the share as not from capture; their click
        // is reported through ShareReporter with the URL.
        this.shareRet = new ShareRet();
        this.shareRet.extInfo = sanitizeExtInfo(extInfo);
        this.shareRet.shareType = ShareRet.ShareType.QQFriendURL;
        this.shareRet.isFromCap = false;
        this.shareRet.url = url;
        shareUrlByPlatform(imageUrl, url, title, description);
        ShareReporter.reportChannelClick(0, url, this.shareRet.shareType, "0", "");
    }

    @Override
    public void shareURLToQZone(String imageUrl, String url, String title, String description, String extInfo) {
        this.shareRet = new ShareRet();
        this.shareRet.extInfo = sanitizeExtInfo(extInfo);
        this.shareRet.shareType = ShareRet.ShareType.QZoneURL;
        this.shareRet.isFromCap = false;
        this.shareRet.url = url;
        shareUrlByPlatform(imageUrl, url, title, description);
        ShareReporter.reportChannelClick(0, url, this.shareRet.shareType, "0", "");
    }

    @Override
    public void shareURLToWXFriend(String imageUrl, String url, String title, String description, String extInfo) {

        extInfo = sanitizeExtInfo(extInfo);
        this.shareRet = new ShareRet();
        this.shareRet.extInfo = extInfo;
        this.shareRet.shareType = ShareRet.ShareType.WXFriendURL;
        this.shareRet.isFromCap = false;
        this.shareRet.url = url;
        shareUrlByPlatform(imageUrl, url, title, description);
        ShareReporter.reportChannelClick(0, url, this.shareRet.shareType, "0", "");
    }

    @Override
    public void shareURLToWXTimeline(String imageUrl, String url, String title, String description, String extInfo) {

        extInfo = sanitizeExtInfo(extInfo);
        this.shareRet = new ShareRet();
        this.shareRet.extInfo = extInfo;
        this.shareRet.shareType = ShareRet.ShareType.WXTimeLineURL;
        this.shareRet.isFromCap = false;
        this.shareRet.url = url;
        shareUrlByPlatform(imageUrl, url, title, description);
        ShareReporter.reportChannelClick(0, url, this.shareRet.shareType, "0", "");
    }

    /**
     * Fills the current shareRet from QQ SDK results and passes it to the forwarding callback;
     * results that arrive with no share started are ignored, and onWarning only logs.
     */
    class QQShareListener implements IUiListener {
        QQShareListener() {
        }

        @Override
        public void onCancel() {
            Logger.debug("YSDK_SHARE", "QQ分享回调Cancel");
            if (shareRet == null) {
                return;
            }
            shareRet.retCode = ShareRet.ERR_QQ_ERR_USER_CANCEL;
            shareRet.retMsg = "用户取消";
            if (shareCallBack != null) {
                shareCallBack.onCancel(shareRet);
            }
        }

        @Override
        public void onComplete(Object response) {
            Logger.debug("YSDK_SHARE", "QQ分享回调OK ");
            if (shareRet != null) {
                shareRet.retCode = ShareRet.SUCCESS;
                shareRet.retMsg = "分享成功";
                if (shareCallBack != null) {
                    shareCallBack.onSuccess(shareRet);
                }
            }
        }

        @Override
        public void onError(UiError uiError) {
            Logger.debug("YSDK_SHARE", "QQ分享回调Err");
            if (shareRet == null) {
                return;
            }
            shareRet.retCode = ShareRet.ERR_QQ_ERR_COMM;
            // Joins the SDK's message, code and detail into one retMsg string.
            shareRet.retMsg = ("QQErrMsg:" + uiError.errorMessage + "QQErrCode:" + uiError.errorCode + "QQErrCode:" + uiError.errorDetail);
            if (shareCallBack != null) {
                shareCallBack.onError(shareRet);
            }
        }

        @Override
        public void onWarning(int code) {
            Logger.debug("YSDK_SHARE", "QQLoginCallback onWarning " + code);
        }
    }

    /**
     * Reports BBS results through the forwarding callback; unlike the QQ listener it does not
     * check shareRet, so it needs a share to have been started.
     */
    public class BbsShareCallback {

        public void cancel() {
            shareRet.retCode = ShareRet.ERR_BBS_USER_CANCEL;
            shareRet.retMsg = "用户取消";
            if (shareCallBack != null) {
                shareCallBack.onCancel(shareRet);
            }
        }

        public void error(String errCode, String errMsg) {
            shareRet.retCode = ShareRet.ERR_BBS_ERR_COMM;
            shareRet.retMsg = ("BBSErrMsg:" + errMsg + " QQErrCode:" + errCode);
            if (shareCallBack != null) {
                shareCallBack.onError(shareRet);
            }
        }

        public void success() {
            shareRet.retCode = ShareRet.SUCCESS;
            shareRet.retMsg = "分享成功";
            if (shareCallBack != null) {
                shareCallBack.onSuccess(shareRet);
            }
        }
    }

}
