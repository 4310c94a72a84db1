/*
 * initTMAssistantCallYYBApi takes a Context and returns an int. Task state is looked up either by
 * url or by a TMAssistantCallYYBParamStruct, and listeners are added and removed with a boolean
 * result. The startTo calls open the store's download list, an app's detail page or a web page;
 * the first two also pass isResume, isRemind and a report scene. The two isYYBSupport checks tell
 * whether the installed store supports install-state callbacks and plain file downloads.
 */
package com.tencent.tmassistantbase.module.entry;

import android.content.Context;

import com.tencent.tmdownloader.yybdownload.ITMAssistantCallBackListener;
import com.tencent.tmdownloader.yybdownload.TMAssistantCallYYBParamStruct;
import com.tencent.tmdownloader.yybdownload.TMAssistantCallYYBTaskInfo;

import java.util.Map;

/** The app-store module: asks the store app to show its pages and to download for the client. */
public interface IYYBDownloadInterface {

    boolean isYYBSupportInstallStateCallback();

    int initTMAssistantCallYYBApi(Context context);

    TMAssistantCallYYBTaskInfo getYYBDownloadTaskState(String downloadUrl);

    TMAssistantCallYYBTaskInfo getYYBDownloadTaskState(TMAssistantCallYYBParamStruct downloadParam);

    boolean registerCallYYBListener(ITMAssistantCallBackListener callback);

    boolean unregisterCallYYBListener(ITMAssistantCallBackListener callback);

    void startToYYBDownloadTaskList(Context context, TMAssistantCallYYBParamStruct downloadParam, boolean isResume, boolean isRemind, int reportScene);

    void startToAppDetail(Context context, TMAssistantCallYYBParamStruct downloadParam, boolean isResume, boolean isRemind, int reportScene);

    void startToWebView(Context context, String url);

    boolean isYYBSupportFileDownload();

    void startDownloadFileByYYB(String taskName, Map<String, String> cookie);

    void pauseFileDownload(String url);
}
