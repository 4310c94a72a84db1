/*
 * TMYYBDownload copies these fields into the store intent's extras, and the package name also
 * builds the detail page URI.
 */
package com.tencent.tmdownloader.yybdownload;

/** The app the store app's pages are opened for. */
public class TMAssistantCallYYBParamStruct {
    public String taskPackageName;
    public int taskVersion;
    public String channelId;
    public String via;
}
