/*
 * Checks for, downloads, patches and installs updates for the host app or other packages, and
 * reports each step to registered listeners. A check goes through ApkUpdateManager and returns
 * through mCheckUpdateListener, which either hands the results to listeners or, when needDownload
 * is set, passes them to startAppUpdate. Downloads run through a download client resolved by
 * reflection, and its callbacks reach mDownloadPatchCallback. Patch downloads are then merged
 * through ApkPatchEngine, whose result reaches mApkPatchListener. Callbacks carry only a download
 * URL, so mUpdateInfoMap, keyed by that URL, links them back to their update info. init must run
 * first, because the notify methods and installApp use mHostPackageName and mContext.
 */
package com.tencent.tmselfupdatesdk.entry;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmassistantbase.module.entry.internal.ISDKDownloadInternalInterface;
import com.tencent.tmassistantbase.util.ApkUtils;
import com.tencent.tmassistantbase.util.GlobalUtil;
import com.tencent.tmassistantbase.util.HandlerUtils;
import com.tencent.tmassistantbase.util.XLog;
import com.tencent.tmdownloader.sdkdownload.downloadclient.TMAssistantDownloadConst;
import com.tencent.tmselfupdatesdk.IDownloadStateListener;
import com.tencent.tmselfupdatesdk.ITMAppUpdateListener;
import com.tencent.tmselfupdatesdk.ITMSelfUpdateListener;
import com.tencent.tmselfupdatesdk.model.ApkUpdateDetail;
import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;
import com.tencent.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;
import com.tencent.tmselfupdatesdk.module.apkupdate.ApkUpdateManager;
import com.tencent.tmselfupdatesdk.module.apkupdate.CheckUpdateListener;
import com.tencent.tmselfupdatesdk.util.ApkExternalInfoTool;
import com.tencent.tmselfupdatesdk.util.BeaconReport;
import com.tencent.ysdk.framework.dynamic.utils.Reflect;
import com.tencent.ysdk.framework.dynamic.utils.ReflectException;
import com.tencent.ysdk.shell.ApkPatchListener;
import com.tencent.ysdk.shell.ApkPatchEngine;
import com.tencent.ysdk.shell.ApkPatchTask;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Singleton reached only through get(). The listener fields and the shared maps and flags make
 * this one object the meeting point for all check, download and patch callbacks.
 */
public class TMAppUpdateManager
{
  private static final String TAG = "AppUpdate";
  /**
   * Created lazily and only once. The lock is taken only while no instance exists yet; volatile
   * keeps another thread from seeing the instance before its constructor has finished.
   */
  private static volatile TMAppUpdateManager sInstance = null;
  /**
   * Set by init. Used to read package archives, install apks and look up the installed apk when
   * copying the channel id.
   */
  private Context mContext;
  /**
   * Set in patchGenInstallNew just before a merge starts. onApkPatchState subtracts it from the
   * success time: a merge started at 1000 ms that succeeds at 4500 ms reports 3500. There is one
   * value, so merges that overlap share it.
   */
  private long mNewPatchTaskBeginTime;
  /**
   * Taken from the context in init. The notify methods compare package names with it to choose
   * between the self-update and the app-update callbacks.
   */
  private String mHostPackageName;
  /**
   * Put into every download bundle in updateApk, together with mScene.
   */
  private String mHostChannelId;
  private String mScene;
  /**
   * Set to true by startAppUpdateByPkg and to false by checkAppUpdate. onCheckUpdateSucceed reads
   * it to decide whether results start downloads or only go to listeners.
   */
  private boolean needDownload;
  /**
   * Maps updateDownloadUrl to TMAppUpdateInfo and is filled in updateApk. A callback for a URL
   * that was never registered finds null here.
   */
  private HashMap mUpdateInfoMap;
  /**
   * Resolved lazily in getClient. It stays null when reflection fails, so every later getClient
   * call tries again.
   */
  private ISDKDownloadInternalInterface sdkDownloadInstance;
  /**
   * True when the only package involved is the host's. Of the notify methods, only
   * notifyCheckUpdateFailed reads it.
   */
  private boolean isSelfUpdate;
  private IDownloadStateListener mDownloadPatchCallback;
  private CheckUpdateListener mCheckUpdateListener;
  /**
   * Added to ApkPatchEngine by startAppUpdate and startAppUpdateByPkg. It turns merge results into
   * installs and state notifications.
   */
  private ApkPatchListener mApkPatchListener = new ApkPatchListener() {
    // Merge progress is not forwarded to listeners.
    public void onApkPatchProcess(ApkPatchTask patchTask, int process, int total) {
    }

    // Finds the update info by the task URL, then acts only on states 7 and 8; every other state
    // falls out of the switch without effect.
    public void onApkPatchState(ApkPatchTask patchTask, int state, int errorCode, String msg) {
      TMAppUpdateInfo updateInfo = (TMAppUpdateInfo)TMAppUpdateManager.this.mUpdateInfoMap.get(patchTask.url);
      String strPatchAlgorithm = "-1";
      if (updateInfo != null) {
        strPatchAlgorithm = String.valueOf(updateInfo.patchAlgorithm);
      }

      XLog.i("AppUpdate", "onApkPatchState; task=" + patchTask + "; state=" + state + "; errorCode=" + errorCode + "; errorMsg=" + msg);

      if (null == patchTask)
      {
        return;
      }
      if (updateInfo == null) return;

      switch (state)
      {
      case 7:
      {
        // Elapsed merge time, measured from mNewPatchTaskBeginTime.
        long usedTime = System.currentTimeMillis() - TMAppUpdateManager.this.mNewPatchTaskBeginTime;
        BeaconReport.report("doAppUpdateMergeSuccess", true, new String[] { updateInfo.packageName, strPatchAlgorithm, String.valueOf(usedTime) });
        // Installs the merged apk first, then notifies state 100 with error code 7, so listeners
        // hear of success after the install has been requested.
        TMAppUpdateManager.this.installApp(updateInfo.packageName, patchTask.newApkPath);
        TMAppUpdateManager.this.notifyUpdateStateChanged(updateInfo.packageName, 100, 7, "SelfUpdate success,New pkg gen success!");
        XLog.i("AppUpdate", "<onApkPatchState> gen succ,call onAppStateChanged, state = ApkPatchConstant.STATE_SUCCEED");
        break;
      }
      // Merge failed: msg carries the message logged above and is reported with the error
      // code. Listeners get state 102.
      case 8:
        BeaconReport.report("doAppUpdateMergeFailed", false, new String[] { updateInfo.packageName, strPatchAlgorithm, String.valueOf(errorCode), msg });
        TMAppUpdateManager.this.notifyUpdateStateChanged(updateInfo.packageName, 102, 8, "SelfUpdate failure,genNewApk failure!");
        XLog.i("AppUpdate", "<onApkPatchState> gen faile,call onAppStateChanged, state = ApkPatchConstant.STATE_FAILED");
        break;
      }
    }
  };
  /**
   * Every WeakReference in the listener list is created with this queue. Once a listener is
   * collected its reference shows up here, and registerListener removes it from the list.
   */
  private ReferenceQueue mListenerQueue;
  /**
   * Holds weak references, so registration does not keep a listener alive. The list also serves as
   * the lock for every register, unregister and notify method.
   */
  private volatile ArrayList mWeakListenerArrayList;

  /**
   * Private so that get() is the only way to build the manager. isSelfUpdate starts as true until
   * a check or update call sets it.
   */
  private TMAppUpdateManager()
  {
    this.mUpdateInfoMap = new HashMap();
    this.needDownload = false;
    this.isSelfUpdate = true;

    this.mDownloadPatchCallback = new IDownloadStateListener()
    {
      // Reads the task state to learn the package name. If the lookup fails, packageName stays
      // empty, and the notifications then go only to app-update listeners unless the host name is
      // also empty.
      public void onDownloadStateChanged(String url, int state, int errorCode, String msg)
      {
        TMAssistantDownloadTaskInfo info = null;
        String packageName = "";
        XLog.i("AppUpdate", "onDownloadStateChanged >> ,state:" + state + ",url:" + url + ", errorCode:" + errorCode);
        try {
          // When getClient returns null, this call throws; the catch below takes it and leaves
          // packageName empty.
          info = TMAppUpdateManager.this.getClient().getDownloadTaskStateInternal("selfUpdateSDK_client_sdkupdate", url);
          if (null != info) {
            packageName = info.packageName;
          }
        } catch (Throwable e) {
          e.printStackTrace();
        }
        // Final copies are needed so the Runnable posted below can use them.
        final String txtPkgName = packageName;
        final TMAssistantDownloadTaskInfo infoFinal = info;

        if (TMAssistantDownloadConst.DownloadSDKTaskState_DOWNLOADING == state) {
          TMAppUpdateManager.this.notifyUpdateStateChanged(txtPkgName, 101, 0, "SelfUpdate DownloadSDKTaskState_DOWNLOADING!");
        } else if (TMAssistantDownloadConst.DownloadSDKTaskState_SUCCEED == state) {
          BeaconReport.report("doAppUpdateDownloadSuccess", true, new String[] { txtPkgName });

          // The merge or install after a finished download is deferred to the default handler
          // instead of running inside the download callback.
          HandlerUtils.getDefaulHandler().post(new Runnable()
          {
            public void run() {
              try {
                if (TMAppUpdateManager.this.getClient() != null)
                {
                  if (infoFinal != null) {
                    String patchPath = infoFinal.mSavePath;
                    XLog.i("AppUpdate", "mClientSDKListener,url:" + url + "; state:" + state + "; patchPath:" + (patchPath != null ? patchPath : "null"));
                    if (!TextUtils.isEmpty(patchPath)) {
                      // This may be null if the URL was not registered by updateApk;
                      // doOnUpdateDownloadSuccess then logs and returns without notifying.
                      TMAppUpdateInfo updateInfo = (TMAppUpdateInfo)TMAppUpdateManager.this.mUpdateInfoMap.get(url);

                      TMAppUpdateManager.this.doOnUpdateDownloadSuccess(updateInfo, patchPath);
                      return;
                    }
                    // The task exists but has no save path: listeners get state 102 with error
                    // code -19.
                    TMAppUpdateManager.this.notifyUpdateStateChanged(txtPkgName, 102, -19, "SelfUpdate failure,onDownloadStateChanged SelfUpdateSDKErrorCode_getSavePath_IS_NULL!");
                  }
                  else
                  {
                    TMAppUpdateManager.this.notifyUpdateStateChanged(txtPkgName, 102, -19, "SelfUpdate failure,onDownloadStateChanged SelfUpdateSDKErrorCode_GetDownloadTaskState_IS_NULL!");
                  }
                }
                else
                {
                  TMAppUpdateManager.this.notifyUpdateStateChanged(txtPkgName, 102, -18, "SelfUpdate failure, TMAssistantDownloadSDKClient_IS_NULL!");
                }
              } catch (Exception e) {
                // Any exception during the follow-up becomes state 102 with error code -20 and the
                // exception message.
                TMAppUpdateManager.this.notifyUpdateStateChanged(txtPkgName, 102, -20, "mClientSDKListener," + e.getMessage());
                XLog.e("AppUpdate", "exception:", e);
                e.printStackTrace();
              }
            }
          });
        }
        else if (TMAssistantDownloadConst.DownloadSDKTaskState_FAILED == state) {
          BeaconReport.report("doNormalDownloadEndFailed", false, new String[] { txtPkgName, String.valueOf(errorCode), msg });

          // The default failure code is -17. A file-size check failure from the downloader is
          // reported as -22 with its own message.
          int errCode = -17;
          String errorMsg = "mClientSDKListener,onDownloadStateChanged,DownloadSDKTaskState_FAILED!";

          if (errorCode == TMAssistantDownloadConst.DownloadSDKErrorCode_FILESIZE_CHECK) {
            errCode = -22;
            errorMsg = "mClientSDKListener,onDownloadStateChanged,DownloadSDKTaskState_FILESIZE_CHECK_ERROR!";
          }
          TMAppUpdateManager.this.notifyUpdateStateChanged(txtPkgName, 102, errCode, errorMsg);
        }

        XLog.i("AppUpdate", "exit");
      }

      // Forwards progress only for URLs found in mUpdateInfoMap; progress for any other URL is
      // logged and dropped.
      public void onDownloadProgressChanged(String url, long receiveDataLen, long totalDataLen) {
        XLog.i("AppUpdate", "enter");
        XLog.i("AppUpdate", "client: ; url: " + url + "; receiveDataLen: " + receiveDataLen + "; totalDataLen: " + totalDataLen);

        TMAppUpdateInfo updateInfo = (TMAppUpdateInfo)TMAppUpdateManager.this.mUpdateInfoMap.get(url);

        if (updateInfo != null) {
          TMAppUpdateManager.this.notifyDownloadProgressChanged(updateInfo.packageName, receiveDataLen, totalDataLen);
        }
        XLog.i("AppUpdate", "exit");
      }

      public void onDownloadSDKServiceInvalid() {
        XLog.i("AppUpdate", "onDownloadSDKServiceInvalid..");
      }
    };
    this.mCheckUpdateListener = new CheckUpdateListener() {
      public void onCheckUpdateFailed(String error) {
        TMAppUpdateManager.this.notifyCheckUpdateFailed(error);
        BeaconReport.report("checkAppUpdateFailed", true, new String[] { error });
      }

      // Converts each ApkUpdateDetail to a TMAppUpdateInfo, keeping the order of details.
      public void onCheckUpdateSucceed(ArrayList details) {
        XLog.i("AppUpdate", "TMAppUpdateManager >> onCheckUpdateSucceed. needDownload=" + TMAppUpdateManager.this.needDownload);
        ArrayList infos = new ArrayList();
        Iterator it;
        for (it = details.iterator(); it.hasNext(); ) { ApkUpdateDetail detail = (ApkUpdateDetail)it.next();
          TMAppUpdateInfo info = detail.toUpdateInfo();
          infos.add(info);
        }

        // With needDownload set by startAppUpdateByPkg, the results go straight into
        // startAppUpdate and listeners are not told of the check result itself.
        if (TMAppUpdateManager.this.needDownload)
          TMAppUpdateManager.this.startAppUpdate(infos);
        else {
          TMAppUpdateManager.this.notifyCheckUpdateSucess(infos);
        }
        BeaconReport.report("checkAppUpdateSucess", true, new String[] { String.valueOf(infos.size()) });
      }
    };
    this.mListenerQueue = new ReferenceQueue();
    this.mWeakListenerArrayList = new ArrayList();
  }

  private TMSelfUpdateUpdateInfo convertToSelfUpdateInfo(TMAppUpdateInfo tmAppUpdateInfo)
  {
    // The first constructor argument is 0 here, while notifyCheckUpdateFailed builds its info with
    // 1 and empty values.
    return new TMSelfUpdateUpdateInfo(0, tmAppUpdateInfo.updateMethod, tmAppUpdateInfo.newApkSize, tmAppUpdateInfo.patchSize, tmAppUpdateInfo.newFeature, tmAppUpdateInfo.updateDownloadUrl, tmAppUpdateInfo.overwriteChannelid, tmAppUpdateInfo.versionname, tmAppUpdateInfo.versioncode);
  }

  /**
   * Handles a finished download with the same updateMethod dispatch as updateApk. Method 2 merges
   * the patch, 1 installs the full apk, 0 reports -15, and any other value reports 102 with -20.
   */
  private void doOnUpdateDownloadSuccess(TMAppUpdateInfo updateInfo, String patchPath)
  {
    if (updateInfo == null) {
      XLog.e("AppUpdate", "doOnUpdateDownloadSuccess.. updateInfo is null!!!");
      return;
    }
    String packageName = updateInfo.packageName;

    if (updateInfo.updateMethod == 2) {
      patchGenInstallNew(updateInfo, patchPath);
    } else if (updateInfo.updateMethod == 1) {
      XLog.i("AppUpdate", "onDownloadStateChanged download finished overwriteChannelid = " + updateInfo.overwriteChannelid);
      // As on the immediate path, the channel id is written before installing only when
      // overwriteChannelid is 1.
      if (updateInfo.overwriteChannelid == 1) {
        writeChannelIdAfterUpdate(packageName, patchPath);
      }
      installApp(packageName, patchPath);
      notifyUpdateStateChanged(updateInfo.packageName, 100, 0, "SelfUpdate success !");
    } else if (updateInfo.updateMethod == 0)
    {
      notifyUpdateStateChanged(packageName, 100, -15, "SelfUpdate success, NO Update!");
    } else {
      notifyUpdateStateChanged(packageName, 102, -20, "onDownloadStateChanged,onDownloadStateChanged,unknown exception!");
    }
  }

  /**
   * Starts a full-apk download with download type 1, the apk MIME type and newApkSize as the
   * expected size. Only a DownloadSDK_START_FILE_EXISTED result is finished here; for any other
   * result the outcome arrives later through mDownloadPatchCallback.
   */
  private void downloadCompleteApk(Bundle bundle, TMAppUpdateInfo updateInfo) throws InterruptedException
  {
    if (getClient() != null) {
      // This replaces the host package name that updateApk put under the same key with the target
      // package.
      bundle.putString(TMAssistantDownloadConst.PARAM_TASK_PACKNAME, updateInfo.packageName);
      bundle.putByte(TMAssistantDownloadConst.PARAM_DOWNLOADTYPE, (byte)1);
      bundle.putLong(TMAssistantDownloadConst.PARAM_FILE_SIZE, updateInfo.newApkSize);
      int nResult = getClient().startDownloadTaskInternal("selfUpdateSDK_client_sdkupdate", updateInfo.updateDownloadUrl, 2, "application/vnd.android.package-archive", null, null, bundle);

      XLog.i("AppUpdate", "newapk start download Result :" + nResult);
      BeaconReport.report("doUpdateDownloadStart", true, new String[] { updateInfo.packageName, "full", String.valueOf(nResult) });

      if (TMAssistantDownloadConst.DownloadSDK_START_FILE_EXISTED == nResult) {
        // The file is already on disk, so its save path is read now and the apk is installed at
        // once, without waiting for a download callback.
        TMAssistantDownloadTaskInfo info = getClient().getDownloadTaskStateInternal("selfUpdateSDK_client_sdkupdate", updateInfo.updateDownloadUrl);

        if (info != null) {
          String apkPath = info.mSavePath;
          XLog.i("AppUpdate", "newapk has yet exists：url:" + updateInfo.updateDownloadUrl + "; apkPath:" + apkPath);
          if (!TextUtils.isEmpty(apkPath)) {
            XLog.i("AppUpdate", "downloadUpdateApk overwriteChannelid = " + updateInfo.overwriteChannelid);
            if (updateInfo.overwriteChannelid == 1) {
              writeChannelIdAfterUpdate(updateInfo.packageName, apkPath);
            }
            installApp(updateInfo.packageName, apkPath);
            notifyUpdateStateChanged(updateInfo.packageName, 100, 0, "SelfUpdate success !");
          } else {
            notifyUpdateStateChanged(updateInfo.packageName, 102, -19, "SelfUpdate failure, SelfUpdateSDKErrorCode_getSavePath_IS_NULL!");
          }
        }
        else notifyUpdateStateChanged(updateInfo.packageName, 102, -19, "SelfUpdate failure, SelfUpdateSDKErrorCode_GetDownloadTaskState_IS_NULL!");
      }
    }
    else
    {
      BeaconReport.report("doNormalDownloadStartFailed", false, new String[] { updateInfo.packageName, "full", "client null" });
      notifyUpdateStateChanged(updateInfo.packageName, 102, -18, "SelfUpdate failure, TMAssistantDownloadSDKClient_IS_NULL!");
    }
  }

  /**
   * Starts a patch download with download type 3, the apkdiff MIME type and patchSize as the
   * expected size. When the file already exists, the merge starts at once through
   * patchGenInstallNew; otherwise it waits for mDownloadPatchCallback.
   */
  private void downloadPatchApk(Bundle bundle, TMAppUpdateInfo updateInfo)
    throws InterruptedException
  {
    XLog.i("AppUpdate", "downloadPatchApk enter");
    if (getClient() != null) {
      bundle.putString(TMAssistantDownloadConst.PARAM_TASK_PACKNAME, updateInfo.packageName);
      bundle.putByte(TMAssistantDownloadConst.PARAM_DOWNLOADTYPE, (byte)3);
      bundle.putLong(TMAssistantDownloadConst.PARAM_FILE_SIZE, updateInfo.patchSize);

      int nResult = getClient().startDownloadTaskInternal("selfUpdateSDK_client_sdkupdate", updateInfo.updateDownloadUrl, 2, "application/tm.android.apkdiff", null, null, bundle);

      XLog.i("AppUpdate", "apkPatch start download Result :" + nResult);
      BeaconReport.report("doUpdateDownloadStart", true, new String[] { updateInfo.packageName, "patch", String.valueOf(nResult) });
      if (TMAssistantDownloadConst.DownloadSDK_START_FILE_EXISTED == nResult) {
        TMAssistantDownloadTaskInfo info = getClient().getDownloadTaskStateInternal("selfUpdateSDK_client_sdkupdate", updateInfo.updateDownloadUrl);

        if (info != null) {
          String patchPath = info.mSavePath;

          XLog.i("AppUpdate", "apkPatch has yet exists：url:" + updateInfo.updateDownloadUrl + ";  patchPath:" + patchPath);
          // patchGenInstallNew returns without notifying when patchPath is empty.
          patchGenInstallNew(updateInfo, patchPath);
        }
      }
    } else {
      XLog.e("AppUpdate", "downloadPatchApk enter but getClient return null!");
      BeaconReport.report("doNormalDownloadStartFailed", false, new String[] { updateInfo.packageName, "patch", "client null" });
      notifyUpdateStateChanged(updateInfo.packageName, 102, -18, "SelfUpdate failure, TMAssistantDownloadSDKClient_IS_NULL!");
    }
  }

  /**
   * The first check avoids locking once the instance exists. The second check, inside the lock,
   * stops two racing threads from each building an instance.
   */
  public static TMAppUpdateManager get()
  {
    if (sInstance != null) {
      return sInstance;
    }
    synchronized (TMAppUpdateManager.class) {
      if (sInstance == null)
        sInstance = new TMAppUpdateManager();
    }
    return sInstance;
  }

  /**
   * Loads the download module by reflection on first use. Every call that ends with a non-null
   * client repeats the init and the listener registration under the same client id. It returns
   * null when the module cannot be loaded.
   */
  private ISDKDownloadInternalInterface getClient() {
    XLog.i("AppUpdate", "enter");

    if (this.sdkDownloadInstance == null)
    {
      try
      {
        // Calls the static get method of the named class and keeps the object it returns.
        Reflect r = Reflect.on("com.tencent.tmdownloader.sdkdownload.TMSDKDownload").call("get");

        this.sdkDownloadInstance = ((ISDKDownloadInternalInterface)r.get());
      } catch (ReflectException e) {
        Log.e("TMAssistantSDK", "使用应用宝下载模块未加载，请使用包含此模块的SDK！CommonUpdateManager init..");
      }
    }
    if (this.sdkDownloadInstance != null) {
      this.sdkDownloadInstance.initDownloaderInternal(GlobalUtil.getInstance().getContext(), "selfUpdateSDK_client_sdkupdate");

      this.sdkDownloadInstance.registerDownloadStateListenerInternal("selfUpdateSDK_client_sdkupdate", this.mDownloadPatchCallback);
    }

    XLog.i("AppUpdate", "get selfUpdateSDK_client_sdkupdate");

    XLog.i("AppUpdate", "exit");
    return this.sdkDownloadInstance;
  }

  /**
   * An empty path returns silently. The archive's package name is read and compared with the
   * expected one; on a mismatch or an unreadable archive nothing is installed and no listener is
   * told. packageName must not be null.
   */
  private void installApp(String packageName, String apkPath)
  {
    Log.i("SelfUpdateSDKFlow", "开始安装： patchPath： " + apkPath);
    if (TextUtils.isEmpty(apkPath)) {
      return;
    }

    String apkPackageName = ApkUtils.getApkPackageName(this.mContext, apkPath);

    // Only install when the archive really belongs to the expected package
    if (packageName.equals(apkPackageName)) {
      BeaconReport.report("doAppUpdateInstallStart", true, new String[] { apkPackageName });
      ApkUtils.installApk(this.mContext, apkPath);
    }
  }

  /**
   * With isSelfUpdate set, a self-update listener gets an info object built with 1 and empty
   * fields. Otherwise an app-update listener gets the error string. A listener that implements
   * both interfaces gets only the self-update call while isSelfUpdate is true.
   */
  private void notifyCheckUpdateFailed(String error) {
    synchronized (this.mWeakListenerArrayList) {
      if ((this.mWeakListenerArrayList != null) && (this.mWeakListenerArrayList.size() > 0)) {
        Iterator it = this.mWeakListenerArrayList.iterator(); while (it.hasNext()) { WeakReference weakRef = (WeakReference)it.next();
          Object listener = weakRef.get();
          if (listener == null)
          {
            XLog.e("AppUpdate", "notifyCheckUpdateSucess listener = null");
          }
          else
          {
            TMSelfUpdateUpdateInfo selfupdateinfo;
            if ((listener instanceof ITMSelfUpdateListener) && (this.isSelfUpdate))
            {
              selfupdateinfo = new TMSelfUpdateUpdateInfo(1, 0, 0L, 0L, "", "", (byte)0, "", 0);
              ((ITMSelfUpdateListener)listener).onUpdateInfoReceived(selfupdateinfo); }
            else if ((listener instanceof ITMAppUpdateListener))
              ((ITMAppUpdateListener)listener).onCheckUpdateFailed(error);
          }
        }
      }
    }
  }

  /**
   * Only the first entry decides the self-update path. For [host, other], a self-update listener
   * gets the host's info converted; for [other], an app-update listener gets the whole list, and a
   * listener that is only a self-update listener gets nothing.
   */
  private void notifyCheckUpdateSucess(ArrayList updateInfoList) {
    XLog.i("AppUpdate", "notifyCheckUpdateSucess.. ");
    if (updateInfoList == null)
    {
      return;
    }
    synchronized (this.mWeakListenerArrayList) {
      if ((this.mWeakListenerArrayList != null) && (this.mWeakListenerArrayList.size() > 0)) {
        Iterator it = this.mWeakListenerArrayList.iterator(); while (it.hasNext()) { WeakReference weakRef = (WeakReference)it.next();
          Object listener = weakRef.get();
          if (listener == null)
          {
            XLog.e("AppUpdate", "notifyCheckUpdateSucess listener = null");
          }
          else
          {
            if ((updateInfoList != null) && (!updateInfoList.isEmpty()) && (this.mHostPackageName.equals(((TMAppUpdateInfo)updateInfoList.get(0)).packageName)) && ((listener instanceof ITMSelfUpdateListener)))
            {
              ((ITMSelfUpdateListener)listener).onUpdateInfoReceived(convertToSelfUpdateInfo((TMAppUpdateInfo)updateInfoList.get(0)));
            }

            else if ((listener instanceof ITMAppUpdateListener))
              ((ITMAppUpdateListener)listener).onUpdateInfoReceived(updateInfoList);
          }
        }
      }
    } } 
  /**
   * Routes progress the same way as state changes: the host package goes to self-update listeners
   * without the name, and any other package goes to app-update listeners with the name.
   */
  private void notifyDownloadProgressChanged(String packageName, long receiveBytes, long totalBytes) { synchronized (this.mWeakListenerArrayList)
    {
      if ((this.mWeakListenerArrayList != null) && (this.mWeakListenerArrayList.size() > 0)) {
        Iterator it = this.mWeakListenerArrayList.iterator(); while (it.hasNext()) { WeakReference weakRef = (WeakReference)it.next();
          Object listener = weakRef.get();
          if (listener == null)
          {
            XLog.e("AppUpdate", "notifyCheckUpdateSucess listener = null");
          }
          else
          {
            if ((this.mHostPackageName.equals(packageName)) && ((listener instanceof ITMSelfUpdateListener)))
            {
              ((ITMSelfUpdateListener)listener).onDownloadAppProgressChanged(receiveBytes, totalBytes);
            }
            else if ((listener instanceof ITMAppUpdateListener)) {
              ((ITMAppUpdateListener)listener).onDownloadAppProgressChanged(packageName, receiveBytes, totalBytes);
            }
          }
        }
      }
    }
  }

  /**
   * The single channel for every download, merge and install outcome. The state, error code and
   * reason are passed through unchanged, and the package name decides the callback: the host's
   * goes to self-update listeners, and any other goes to app-update listeners.
   */
  private void notifyUpdateStateChanged(String packageName, int state, int errorCode, String reason)
  {
    synchronized (this.mWeakListenerArrayList) {
      if ((this.mWeakListenerArrayList != null) && (this.mWeakListenerArrayList.size() > 0)) {
        Iterator it = this.mWeakListenerArrayList.iterator(); while (it.hasNext()) { WeakReference weakRef = (WeakReference)it.next();

          Object listener = weakRef.get();
          if (listener == null)
          {
            XLog.e("AppUpdate", "notifyCheckUpdateSucess listener = null");
          } else {
            // A listener implementing both interfaces gets only the self-update call for the host
            // package, because of the else.
            if ((this.mHostPackageName.equals(packageName)) && ((listener instanceof ITMSelfUpdateListener))) {
              ((ITMSelfUpdateListener)listener).onDownloadAppStateChanged(state, errorCode, reason);
            }

            else if ((listener instanceof ITMAppUpdateListener))
              ((ITMAppUpdateListener)listener).onDownloadAppStateChanged(packageName, state, errorCode, reason);
          }
        }
      }
    }
  }

  /**
   * The merged apk path is derived from the patch path: /d/p.diff for package com.a.b gives
   * /d/p.diff_com.a.b_new.apk. The merge itself runs through ApkUpdateManager, and its result
   * returns through mApkPatchListener.
   */
  private void patchGenInstallNew(TMAppUpdateInfo updateInfo, String patchPath) {
    XLog.i("AppUpdate", "<patchGenInstallNew> enter ");
    if ((updateInfo == null) || (TextUtils.isEmpty(patchPath))) {
      return;
    }

    XLog.d("SelfUpdateDebug", "执行安装逻辑");
    String packageName = updateInfo.packageName;
    String newPath = patchPath + "_" + packageName + "_new.apk";

    // Reuse a previously merged apk if it is still a valid archive
    File newApkFile = new File(newPath);
    if (newApkFile.exists()) {
      // getPackageArchiveInfo returns null when the file cannot be parsed as an apk. Such a
      // leftover is deleted below and merged again.
      PackageInfo packageInfo = this.mContext.getPackageManager().getPackageArchiveInfo(newPath, PackageManager.GET_ACTIVITIES);

      if (packageInfo != null) {
        XLog.i("AppUpdate", "new apk has yet exists：url:" + updateInfo.updateDownloadUrl + ";  newPath:" + newPath);
        installApp(packageName, newPath);
        // Reuse is reported as state 100 with -14, not the 7 that a fresh merge reports.
        notifyUpdateStateChanged(packageName, 100, -14, "SelfUpdate success,New Pakage is exists!");
        BeaconReport.report("doAppUpdateMergeSuccess", true, new String[] { updateInfo.packageName, String.valueOf(updateInfo.patchAlgorithm) });

        XLog.i("AppUpdate", "exit");
        return;
      }
      newApkFile.delete();
    }

    XLog.i("AppUpdate", "<patchGenInstallNew> new apk dont exit or illegal, begin patch new apk ");
    // Recorded just before the merge starts, so the reported time covers only the merge.
    this.mNewPatchTaskBeginTime = System.currentTimeMillis();
    ApkUpdateManager.getInstance().patchNewApkTMA(packageName, patchPath, newPath, updateInfo);
  }

  /**
   * Posts the whole download start to the default handler, one Runnable per update info.
   */
  private void updateApk(final TMAppUpdateInfo appUpdateInfo) {
    XLog.i("AppUpdate", "updateApk enter..");

    HandlerUtils.getDefaulHandler().post(new Runnable() {
      public void run() {
        try {
          XLog.i("AppUpdate", "packagename=" + (appUpdateInfo.packageName != null ? appUpdateInfo.packageName : "") + "; versioncode=" + appUpdateInfo.versioncode + "; updatemethod=" + appUpdateInfo.updateMethod + "; url=" + (appUpdateInfo.updateDownloadUrl != null ? appUpdateInfo.updateDownloadUrl : "") + "; overwriteChannelid=" + appUpdateInfo.overwriteChannelid);

          // The URL must be registered before the download starts, since the later download and
          // progress callbacks find the info only through this map.
          TMAppUpdateManager.this.mUpdateInfoMap.put(appUpdateInfo.updateDownloadUrl, appUpdateInfo);

          Bundle bundle = new Bundle();
          // The bundle carries the host's package, channel and scene. Both download methods then
          // overwrite the package entry with the target package.
          bundle.putString(TMAssistantDownloadConst.PARAM_TASK_PACKNAME, TMAppUpdateManager.this.mHostPackageName);
          bundle.putString(TMAssistantDownloadConst.PARAM_CHANNELID, TMAppUpdateManager.this.mHostChannelId);
          bundle.putString(TMAssistantDownloadConst.PARAM_VIA, TMAppUpdateManager.this.mScene);

          if (appUpdateInfo.updateMethod == 2) {
            TMAppUpdateManager.this.downloadPatchApk(bundle, appUpdateInfo);
          } else if (appUpdateInfo.updateMethod == 1) {
            TMAppUpdateManager.this.downloadCompleteApk(bundle, appUpdateInfo);
          } else if (appUpdateInfo.updateMethod == 0) {
            TMAppUpdateManager.this.notifyUpdateStateChanged(appUpdateInfo.packageName, 100, -15, "SelfUpdate success, NO Update!");
          } else {
            TMAppUpdateManager.this.notifyUpdateStateChanged(appUpdateInfo.packageName, 102, -20, "SelfUpdate failure, UNKNOWN EXCEPTION!");
          }
        } catch (Throwable e) {
          TMAppUpdateManager.this.notifyUpdateStateChanged(appUpdateInfo.packageName, 102, -20, "SelfUpdate failure, UNKNOWN EXCEPTION!");
          XLog.e("AppUpdate", "exception:", e);
          e.printStackTrace();
        }
        XLog.i("AppUpdate", "updateApk exit");
      }
    });
  }

  /**
   * Resets needDownload so the check results go only to listeners. A null or empty list logs an
   * error and never reaches ApkUpdateManager or any listener.
   */
  public void checkAppUpdate(ArrayList packageNames) {
    XLog.i("AppUpdate", "checkAppUpdate..");
    this.needDownload = false;
    if ((packageNames != null) && (!packageNames.isEmpty())) {
      if ((packageNames.size() == 1) && (((String)packageNames.get(0)).equals(this.mHostPackageName)))
        this.isSelfUpdate = true;
      else {
        this.isSelfUpdate = false;
      }

      ApkUpdateManager.getInstance().checkUpdate(packageNames);

      BeaconReport.report("checkAppUpdateStart");
    } else {
      XLog.e("AppUpdate", "checkAppUpdate error! 包名不能为空.");
    }
  }

  /**
   * Returns null when the task is unknown or any call fails, including when getClient returns
   * null.
   */
  public TMAssistantDownloadTaskInfo getAppUpdateState(TMAppUpdateInfo appUpdateInfo) {
    TMAssistantDownloadTaskInfo info = null;
    try {
      info = getClient().getDownloadTaskStateInternal("selfUpdateSDK_client_sdkupdate", appUpdateInfo.updateDownloadUrl);
    }
    catch (Throwable e) {
      XLog.e("AppUpdate", "getAppUpdateState exception!");
      e.printStackTrace();
    }
    return info;
  }

  /**
   * Must run before any other call. It stores the context, takes the host package name from it and
   * registers mCheckUpdateListener with ApkUpdateManager.
   */
  public void init(Context context, String hostChannelId, String scene) {
    this.mContext = context;
    this.mHostPackageName = context.getPackageName();

    ApkUpdateManager.getInstance().init(this.mContext);

    ApkUpdateManager.getInstance().addCheckUpdateListener(this.mCheckUpdateListener);

    this.mHostChannelId = hostChannelId;
    this.mScene = scene;
  }

  /**
   * Pauses on a background thread named "pauseDownload". Each URL has its own try, so one failure
   * does not stop the others. The list is read from that thread, so the caller should leave it
   * unchanged until the thread is done.
   */
  public void pauseAppUpdate(final ArrayList updateInfos) {
    XLog.i("AppUpdate", "pauseAppUpdate start.. ");
    if ((updateInfos == null) || (updateInfos.isEmpty())) {
      return;
    }
    Thread t = new Thread(new Runnable() {
      public void run() {
        Iterator it = updateInfos.iterator(); while (it.hasNext()) { TMAppUpdateInfo info = (TMAppUpdateInfo)it.next();
          try {
            XLog.i("AppUpdate", "pauseAppUpdate. packageName：" + info.packageName + ". updateDownloadUrl：" + info.updateDownloadUrl);

            TMAppUpdateManager.this.getClient().pauseDownloadTaskInternal("selfUpdateSDK_client_sdkupdate", info.updateDownloadUrl);
          }
          catch (Throwable e) {
            XLog.i("AppUpdate", "pauseAppUpdate exception!!");
            e.printStackTrace();
          }
        }
      }
    }
    , "pauseDownload");

    t.start();
  }

  /**
   * Null is ignored. Registration first removes references whose listeners were collected, then
   * compares by identity, so registering the same object twice leaves one entry.
   */
  public void registerListener(Object listener)
  {
    if (listener == null) {
      return;
    }
    synchronized (this.mWeakListenerArrayList) {
      // Drop references whose listeners have already been collected
      Reference clearedRef;
      while ((clearedRef = this.mListenerQueue.poll()) != null) {
        this.mWeakListenerArrayList.remove(clearedRef);
      }
      Iterator it = this.mWeakListenerArrayList.iterator(); while (it.hasNext()) { WeakReference weakRef = (WeakReference)it.next();
        if (weakRef.get() == listener) return;
      }

      // Tying the reference to mListenerQueue is what lets the purge loop above find it once the
      // listener is collected.
      WeakReference wr = new WeakReference(listener, this.mListenerQueue);
      this.mWeakListenerArrayList.add(wr);
    }
  }

  /**
   * Sets isSelfUpdate from the list, adds the patch listener, then posts each info on its own
   * through updateApk. A null or empty list is only logged.
   */
  public void startAppUpdate(ArrayList updateInfos) {
    XLog.i("AppUpdate", "startAppUpdate enter..");
    if ((updateInfos != null) && (updateInfos.size() != 0)) {
      if ((updateInfos.size() == 1) && (((TMAppUpdateInfo)updateInfos.get(0)).packageName.equals(this.mHostPackageName)))
        this.isSelfUpdate = true;
      else {
        this.isSelfUpdate = false;
      }
      XLog.i("AppUpdate", "isSelfUpdate=" + this.isSelfUpdate + ". updateInfos.size=" + updateInfos.size());
      ApkPatchEngine.getInstance().addListener(this.mApkPatchListener);
      // The cast is unchecked: an element that is not a TMAppUpdateInfo throws ClassCastException
      // here.
      for (TMAppUpdateInfo info : (ArrayList<TMAppUpdateInfo>)updateInfos) {
        updateApk(info);
      }
      XLog.i("AppUpdate", "startAppUpdate exit..");
    } else {
      XLog.e("AppUpdate", "更新应用接口传入的参数有误，更新信息为空，请检查！");
    }
  }

  /**
   * Sets needDownload so onCheckUpdateSucceed passes the results straight to startAppUpdate.
   * Unlike checkAppUpdate, a null list throws NullPointerException here.
   */
  public void startAppUpdateByPkg(ArrayList packageNames)
  {
    XLog.i("AppUpdate", "startAppUpdateByPkg enter..");
    this.needDownload = true;
    if ((packageNames.size() == 1) && (((String)packageNames.get(0)).equals(this.mHostPackageName)))
      this.isSelfUpdate = true;
    else
      this.isSelfUpdate = false;
    XLog.i("AppUpdate", "isSelfUpdate=" + this.isSelfUpdate + ". packageNames.size=" + packageNames.size());
    ApkPatchEngine.getInstance().addListener(this.mApkPatchListener);
    ApkUpdateManager.getInstance().checkUpdate(packageNames);
  }

  /**
   * Removes the first entry whose referent is the given object, by identity.
   */
  public void unRegisterListener(Object listener) {
    if (listener == null) {
      return;
    }
    synchronized (this.mWeakListenerArrayList) {
      Iterator it = this.mWeakListenerArrayList.iterator(); while (it.hasNext()) { WeakReference weakRef = (WeakReference)it.next();
        if (weakRef.get() == listener) {
          this.mWeakListenerArrayList.remove(weakRef);
          // Breaking right after the removal keeps the iterator from being advanced again, which
          // would throw ConcurrentModificationException.
          break;
        }
      }
    }
  }

  /**
   * Drops every listener, including those not yet collected.
   */
  public void unregisterAllListener() {
    synchronized (this.mWeakListenerArrayList) {
      if (this.mWeakListenerArrayList != null)
        this.mWeakListenerArrayList.clear();
    }
  }

  /**
   * Copies the comment of the installed apk, found through its sourceDir, into the new apk through
   * ApkExternalInfoTool. If the package is not installed, the lookup throws, the exception is
   * logged and the new file is left unchanged. Protected, so a subclass can replace it.
   */
  protected void writeChannelIdAfterUpdate(String packageName, String newGenApkPath)
  {
    XLog.i("AppUpdate", "writeChannelIdPath: " + newGenApkPath);
    try {
      PackageInfo packageInfo = this.mContext.getPackageManager().getPackageInfo(packageName, 0);

      if (packageInfo != null) {
        String oldApk = packageInfo.applicationInfo.sourceDir;

        XLog.i("AppUpdate", "writeOldCommentToNewFile; result=" + ApkExternalInfoTool.writeOldCommentToNewFile(oldApk, newGenApkPath) + "; packageName=" + packageName + "; oldApk=" + oldApk + "; newGenApkPath=" + newGenApkPath);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      XLog.e("AppUpdate", "exception: ", e);
    }
    XLog.i("AppUpdate", "exit");
  }
}
