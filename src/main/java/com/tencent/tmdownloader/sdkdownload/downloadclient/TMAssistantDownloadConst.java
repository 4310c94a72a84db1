/*
 * Values shared by client and service for the download SDK. The client's start calls take these
 * Bundle keys, and ApkDownloadManager reports these states and error codes.
 */
package com.tencent.tmdownloader.sdkdownload.downloadclient;

/** Keys of a start call's Bundle, task states, start results and error codes of the download SDK. */
public class TMAssistantDownloadConst {

    /** Bundle keys. The package name comes back as TMAssistantDownloadTaskInfo.packageName. */
    public static final String PARAM_TASK_PACKNAME = "packageName";
    public static final String PARAM_CHANNELID = "channelId";
    public static final String PARAM_VIA = "via";
    public static final String PARAM_DOWNLOADTYPE = "downloadType";
    /** The size the file must have, as a long; 0 or absent: the size the server gives. */
    public static final String PARAM_FILE_SIZE = "file_size";

    /**
     * ApkDownloadManager sets WAITING on add and DOWNLOADING when a thread picks the task up. It
     * sets SUCCEED or FAILED when that thread ends.
     */
    public static final int DownloadSDKTaskState_WAITING = 1;
    public static final int DownloadSDKTaskState_DOWNLOADING = 2;
    public static final int DownloadSDKTaskState_PAUSED = 3;
    public static final int DownloadSDKTaskState_SUCCEED = 4;
    public static final int DownloadSDKTaskState_FAILED = 5;
    public static final int DownloadSDKTaskState_DELETE = 6;

    /** startDownloadTask results; -1 means no client or no connection to the service. */
    public static final int DownloadSDK_START_SUCCESS = 0;
    public static final int DownloadSDK_START_FAILED_PARAMETERS_INVALID = 3;
    public static final int DownloadSDK_START_FILE_EXISTED = 4;

    /** Error codes of a failed task; an HTTP error gives its status code instead. */
    public static final int DownloadSDKErrorCode_NETWORK = 701;
    /**
     * Reported when the written file's length differs from the expected size; ApkDownloadManager
     * then deletes the file.
     */
    public static final int DownloadSDKErrorCode_FILESIZE_CHECK = 712;
}
