/*
 * Wraps a list of ApkFileInfo into an upload request and turns the post's outcome into exactly one
 * message to ApkUpdateMessageHandler.
 */
package com.tencent.tmassistantbase.network;

import com.tencent.tmassistantbase.jce.ApkFileInfo;
import com.tencent.tmassistantbase.jce.UploadApkRequest;
import com.tencent.tmselfupdatesdk.module.apkupdate.ApkUpdateMessageHandler;

import java.util.ArrayList;

/**
 * The digest upload. When the server takes it, ApkUpdateMessageHandler gets UploadApkDetail with
 * the uploaded package names, which sends the next; else UploadApkDetailFailed.
 */
public class UploadApkHttpRequest extends PostHttpRequest {
    private final ArrayList<ApkFileInfo> mApks;

    public UploadApkHttpRequest(ArrayList<ApkFileInfo> apks) {
        // The same list is kept in mApks so that onFinished can name the packages that were sent.
        super(request(apks));
        mApks = apks;
    }

    private static UploadApkRequest request(ArrayList<ApkFileInfo> apks) {
        UploadApkRequest request = new UploadApkRequest();
        request.apkFileInfoList = apks;
        return request;
    }

    @Override
    protected void onFinished(byte[] postData, byte[] response, int errorCode) {
        ApkUpdateMessageHandler handler = ApkUpdateMessageHandler.getInstance();
        // Null covers a failed post, a non-zero code and a server ret other than 0. All three
        // become the same failure message, with no detail attached.
        if (accepted(response, errorCode) == null) {
            handler.obtainMessage(ApkUpdateMessageHandler.UploadApkDetailFailed).sendToTarget();
            return;
        }
        ArrayList<String> uploaded = new ArrayList<>();
        // Names are taken from mApks in list order; a list of two APKs yields two names.
        for (ApkFileInfo apk : mApks) {
            uploaded.add(apk.packageName);
        }
        // sendToTarget queues the message, so the handler reacts on its own thread, not on this
        // network thread.
        handler.obtainMessage(ApkUpdateMessageHandler.UploadApkDetail, uploaded).sendToTarget();
    }
}
