package com.tencent.tmdownloader.yybdownload;

/** A download task of the app store app; none is known here (TMYYBDownload answers null). */
public class TMAssistantCallYYBTaskInfo {
}
