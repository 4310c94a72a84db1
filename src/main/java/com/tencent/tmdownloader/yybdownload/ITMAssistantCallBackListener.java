package com.tencent.tmdownloader.yybdownload;

/**
 * Would be told of the app store app's task states; only passed on, since no store app answers
 * here (TMYYBDownload).
 */
public interface ITMAssistantCallBackListener {
}
