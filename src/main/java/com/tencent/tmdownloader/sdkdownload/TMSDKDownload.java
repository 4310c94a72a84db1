/*
 * Static accessor that returns the same object TMDownloadSDKImpl.get returns.
 */
package com.tencent.tmdownloader.sdkdownload;

/** The name the self-update SDK finds the download module under, by reflection: it is TMDownloadSDKImpl. */
public class TMSDKDownload {

    public static TMDownloadSDKImpl get() {
        return TMDownloadSDKImpl.get();
    }
}
