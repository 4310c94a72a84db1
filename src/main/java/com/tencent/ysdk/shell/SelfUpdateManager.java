/*
 * Runs the self-update in two steps. setConfig stores the game's request. checkOnStart then either
 * logs why it skips, or sets up the download SDK with the channel and an SDK tag and asks for a
 * check. The listener receives the check's answer and starts the update when the status is 0 and
 * an update method is given. Download progress and state changes are only logged. setConfig must
 * run before checkOnStart, because the defaults of false, 0 and 0 always skip the check.
 */
package com.tencent.ysdk.shell;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.tencent.tmdownloader.sdkdownload.downloadclient.TMAssistantDownloadConst;
import com.tencent.tmselfupdatesdk.ITMSelfUpdateListener;
import com.tencent.tmselfupdatesdk.entry.TMAssistantSDKImpl;
import com.tencent.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.SdkContext;

/**
 * The game's self-update. YSDKApi.setSelfUpdateConfig(selfUpdate, highApi, belowApi) asks for it
 * on devices whose API level lies from belowApi to highApi; the SDK's start then checks the
 * update server for a newer version of the game, unless the backend's "ysdk_self_update" switch
 * is off, and a newer version found is downloaded and handed to the installer.
 */
public class SelfUpdateManager {
    private static final String TAG = "YSDK_SELF_UPDATE";
    /**
     * Created lazily under the class lock by getInstance.
     */
    private static SelfUpdateManager instance;
    private boolean selfUpdate;
    private int highApi;
    private int belowApi;

    private final ITMSelfUpdateListener listener = new ITMSelfUpdateListener() {
        @Override
        public void onUpdateInfoReceived(TMSelfUpdateUpdateInfo info) {
            Logger.info(TAG, "update check: status " + info.status + ", method " + info.updateMethod + ", version " + info.versionName);
            // Any other status, or update method 0, ends the update after the log.
            if (info.status == 0 && info.updateMethod != 0) {
                TMAssistantSDKImpl.get().startSelfUpdate(false);
            }
        }

        @Override
        public void onDownloadAppStateChanged(int state, int errorCode, String reason) {
            Logger.info(TAG, "update state " + state + ", " + errorCode + " " + reason);
        }

        @Override
        public void onDownloadAppProgressChanged(long receiveDataLen, long totalDataLen) {
            Logger.debug(TAG, "update download " + receiveDataLen + "/" + totalDataLen);
        }
    };

    public static synchronized SelfUpdateManager getInstance() {
        if (instance == null) {
            instance = new SelfUpdateManager();
        }
        return instance;
    }

    public void setConfig(boolean selfUpdate, int highApi, int belowApi) {
        this.selfUpdate = selfUpdate;
        this.highApi = highApi;
        this.belowApi = belowApi;
    }

    public void checkOnStart() {
        int api = Build.VERSION.SDK_INT;
        // The range is inclusive at both ends: highApi 33 and belowApi 21 check on API 21 through
        // 33 and skip 20 and 34. The backend switch is read as it stands now, so a config not yet
        // fetched gives SwitchManager's current value.
        if (!selfUpdate || api > highApi || api < belowApi || !SwitchManager.getInstance().isSelfUpdateEnabled()) {
            Logger.info(TAG, "no update check: asked " + selfUpdate + " for API " + belowApi + "-" + highApi + ", switch "
                    + SwitchManager.getInstance().isSelfUpdateEnabled());
            return;
        }
        SdkContext sdk = SdkContext.getInstance();
        Bundle options = new Bundle();
        options.putString(TMAssistantDownloadConst.PARAM_CHANNELID, sdk.getChannel());
        try {
            // The SDK is tagged "YSDK_" followed by the SDK version, with the channel in the
            // options bundle; initialization comes before the check.
            TMAssistantSDKImpl.get().initSelfUpdate(sdk.getContext(), "YSDK_" + sdk.getSdkVersion(), listener, null, options);
            TMAssistantSDKImpl.get().checkSelfUpdate();
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, "no update check: " + e);
        }
    }
}
