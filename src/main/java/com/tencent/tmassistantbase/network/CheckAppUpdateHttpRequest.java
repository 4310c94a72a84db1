/*
 * Builds the request from the caller's app list in the constructor and hands it to PostHttpRequest
 * to post; onFinished handles the answer. The answer first passes through accepted, and then its
 * body is decoded a second time into CheckAppUpdateResponse. A null at any step ends as a single
 * failure message. All messages go to the shared ApkUpdateMessageHandler, so handling runs on that
 * handler's thread rather than in the network callback.
 */
package com.tencent.tmassistantbase.network;

import com.tencent.tmassistantbase.common.ProtocolPackage;
import com.tencent.tmassistantbase.jce.AppInfoForUpdate;
import com.tencent.tmassistantbase.jce.CheckAppUpdateRequest;
import com.tencent.tmassistantbase.jce.CheckAppUpdateResponse;
import com.tencent.tmassistantbase.jce.Response;
import com.tencent.tmselfupdatesdk.module.apkupdate.ApkUpdateMessageHandler;

import java.util.ArrayList;

/**
 * The update check. Its answer goes to ApkUpdateMessageHandler: CheckUpdateSucceed with the
 * details, then GetNeedUpdateApk when the server wants digests; CheckUpdateFailed when it fails.
 */
public class CheckAppUpdateHttpRequest extends PostHttpRequest {

    public CheckAppUpdateHttpRequest(ArrayList<AppInfoForUpdate> apps) {
        // request is static because it runs inside the super call's argument, where no instance
        // method may be called.
        super(request(apps));
    }

    private static CheckAppUpdateRequest request(ArrayList<AppInfoForUpdate> apps) {
        CheckAppUpdateRequest request = new CheckAppUpdateRequest();
        request.appInfoForUpdateList = apps;
        return request;
    }

    @Override
    protected void onFinished(byte[] postData, byte[] response, int errorCode) {
        Response packet = accepted(response, errorCode);
        // The answer is null when accepted rejects the response, when the Response has no body, or
        // when the body is not a CheckAppUpdateResponse.
        CheckAppUpdateResponse answer = packet == null || packet.body == null ? null
                : (CheckAppUpdateResponse) ProtocolPackage.unpageageJceResponse(packet.body, CheckAppUpdateResponse.class);
        ApkUpdateMessageHandler handler = ApkUpdateMessageHandler.getInstance();
        if (answer == null) {
            handler.obtainMessage(ApkUpdateMessageHandler.CheckUpdateFailed).sendToTarget();
            return;
        }
        // Success is sent first, so the handler has the details before any upload request;
        // messages to one Handler are handled in the order they were sent.
        handler.obtainMessage(ApkUpdateMessageHandler.CheckUpdateSucceed, answer.appUpdateDetailList).sendToTarget();
        if (answer.needUploadApkList != null && !answer.needUploadApkList.isEmpty()) {
            handler.obtainMessage(ApkUpdateMessageHandler.GetNeedUpdateApk, answer.needUploadApkList).sendToTarget();
        }
    }
}
