package com.tencent.tmselfupdatesdk;

/**
 * Would be told how a download of the app store app goes; it is only passed on, since no address
 * of the store app's own package is known here.
 */
public interface YYBDownloadListener {
}
