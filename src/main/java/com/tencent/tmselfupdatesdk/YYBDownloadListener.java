package com.tencent.tmselfupdatesdk;

/** Told whether the app store app's APK, which startPreDownloadYYB fetches, is downloaded. */
public interface YYBDownloadListener {

    /** checkYYBDownloaded's answer. */
    void onCheckYYBDownloaded(boolean downloaded);
}
