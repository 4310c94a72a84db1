/*
 * Runs the self-update work on one background thread and routes it by message code. GetApkInfo
 * reads installed package data into AppInfoForUpdate records and posts CheckUpdate, which starts a
 * check request, or posts CheckUpdateFailed when nothing could be read; CheckUpdateSucceed and
 * CheckUpdateFailed are passed on to every registered listener. GetNeedUpdateApk collects
 * per-entry digests and offsets of installed APKs into a pending map and posts UploadApkDetail,
 * which sends one pending entry per message. Both paths share a cache of cut-EOCD MD5 values.
 */
package com.tencent.tmselfupdatesdk.module.apkupdate;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.tmassistantbase.jce.ApkFileInfo;
import com.tencent.tmassistantbase.jce.AppInfoForUpdate;
import com.tencent.tmassistantbase.jce.AppUpdateInfo;
import com.tencent.tmassistantbase.jce.FileInfoV2;
import com.tencent.tmassistantbase.network.CheckAppUpdateHttpRequest;
import com.tencent.tmassistantbase.network.ProtocolHelper;
import com.tencent.tmassistantbase.network.UploadApkHttpRequest;
import com.tencent.tmassistantbase.st.beacon.BeaconReportManager;
import com.tencent.tmassistantbase.util.ApkUpdateGlobalUtil;
import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmassistantbase.util.XLog;
import com.tencent.ysdk.shell.ApkDigests;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApkUpdateMessageHandler extends Handler{

	private static final String TAG = "TMSelfUpdate_ApkUpdateSDKMessageHandler";
	/**
	 * Codes matched against Message.what in handleMessage; UploadApkDetailSucceed and
	 * UploadApkDetailFailed have no case there and fall through to default.
	 */
	public static final int CheckUpdateSucceed = 1;
	public static final int CheckUpdateFailed = 2;
	public static final int UploadApkDetailSucceed = 3;
	public static final int UploadApkDetailFailed = 4;
	public static final int GetApkInfo = 5;
	public static final int CheckUpdate = 6;
	public static final int GetNeedUpdateApk = 7;
	public static final int UploadApkDetail = 8;
	
	/**
	 * Written when CheckUpdate is handled and read when CheckUpdateSucceed is handled, only to log
	 * elapsed time; a second CheckUpdate before the result overwrites it.
	 */
	long checkUpdatestart;
	
	/**
	 * Both statics are created together in getInstance and never reset, so all callers share one
	 * thread and one handler.
	 */
	private static HandlerThread mHandlerThread;
	private static ApkUpdateMessageHandler mAsynTaskHandler;
	
	//用于检测更新回调
	private final ArrayList mCheckUpdateListenerList = new ArrayList  ();
	//缓存已计算过的cut eocd文件MD5，key为包名加文件修改时间
	private ConcurrentHashMap pkgCutEocdMd5Map = new ConcurrentHashMap();


	/**
	 * Package name to ApkFileInfo waiting to be uploaded; an entry leaves only when an
	 * UploadApkDetail message lists its name.
	 */
	private final HashMap mNeedUploadApk = new HashMap();
	
	
	private ApkUpdateMessageHandler(Looper looper)
	{
		super(looper);
	}
	
	/**
	 * The first call creates and starts the thread before its looper is read, because getLooper
	 * waits until a started thread has prepared its looper.
	 */
	public static synchronized ApkUpdateMessageHandler getInstance()
	{
		if(mAsynTaskHandler == null)
		{
			mHandlerThread = new HandlerThread("apkupdate_asyctask");
			mHandlerThread.setPriority(Thread.MAX_PRIORITY);
			mHandlerThread.start();
			mAsynTaskHandler = new ApkUpdateMessageHandler(mHandlerThread.getLooper());
		}
		return mAsynTaskHandler;
	}

	/**
	 * Clears only the digest cache; the thread, listeners and pending uploads are kept.
	 */
	public void destroy()
	{
		if (pkgCutEocdMd5Map != null) {
			pkgCutEocdMd5Map.clear();
		}
	}

	
	/**
	 * Returns the size of the whole pending map, not the count added by this call, so pending
	 * entries left from earlier calls still yield a positive result; a null or empty list returns
	 * 0 without looking at the map. Packages already pending are skipped, and a package that is
	 * not installed is logged and skipped.
	 */
	private synchronized int getNeedUploadApk(List needUploadApkList)
	{		
		if(needUploadApkList != null &&  needUploadApkList.size() > 0)
		{
			Iterator it = needUploadApkList.iterator();
			
			PackageManager pm = ProtocolHelper.getInstance().getAppContext().getPackageManager();
			while (it.hasNext()) {
				AppUpdateInfo appUpdateInfo = (AppUpdateInfo)it.next();
				if (!mNeedUploadApk.containsKey(appUpdateInfo.packageName))
				{
					try {
						long startGetTime = System.currentTimeMillis();
						PackageInfo info = pm.getPackageInfo(appUpdateInfo.packageName, 0 );
						ApkFileInfo apkFileInfo = new ApkFileInfo();
						apkFileInfo.packageName = info.packageName;
						apkFileInfo.apkId = appUpdateInfo.apkId;
						apkFileInfo.fileCRC32 = new HashMap();
						apkFileInfo.localVersionName = info.versionName;
						apkFileInfo.localVersionCode = info.versionCode;


						String sourceApkPath = info.applicationInfo.sourceDir;
						TMLog.i(TAG, "<ApkUpdateMessageHandler#getNeedUploadApk> pkg=" + info.packageName + ",localPath=" + sourceApkPath);


						//获取manifest md5
						String key = appUpdateInfo.packageName + new File(sourceApkPath).lastModified();
						if (pkgCutEocdMd5Map.containsKey(key)) {
							apkFileInfo.manifestMd5 = (String) pkgCutEocdMd5Map.get(key);
						} else {
							String manifestMd5 = ApkDigests.cutEocdMd5(sourceApkPath);
							apkFileInfo.manifestMd5 = manifestMd5;
							pkgCutEocdMd5Map.put(key, manifestMd5);
						}


						//获取各个文件的md5
						LinkedHashMap<String,FileInfoV2> fileInfosMap = new LinkedHashMap<String,FileInfoV2>();

						Map fileMD5sOrCRCs = ApkDigests.entryMd5s(sourceApkPath);
						// An APK whose entries yield no digests is not added to the pending map.
						if (fileMD5sOrCRCs.size() <= 0)
						{
							TMLog.e(TAG, "<ApkUpdateMessageHandler#getNeedUploadApk> fileMD5sOrCRCs.size() <= 0, pkg = " + info.packageName);
							continue;
						}

						Map fileOffsets = ApkDigests.entryOffsets(sourceApkPath);
						if (fileOffsets.size() <= 0)
						{
							TMLog.e(TAG, "<ApkUpdateMessageHandler#getNeedUploadApk> fileOffsets.size() <= 0, pkg = " + info.packageName);
							continue;
						}


						//获取各文件的md5都必须获取到
						if (fileMD5sOrCRCs.size() != fileOffsets.size())
						{
							TMLog.e(TAG, "<ApkUpdateMessageHandler#getNeedUploadApk> fileMD5sOrCRCs.size() != fileOffsets.size(), pkg = " + info.packageName);
							continue;
						}

						// 整理文件
						for (Iterator iter = fileMD5sOrCRCs.keySet().iterator(); iter.hasNext();){
							String fileName = (String) iter.next();
							String md5 = (String) fileMD5sOrCRCs.get(fileName);
							int offset = ((Integer) fileOffsets.get(fileName)).intValue();
							FileInfoV2 fileInfo = new FileInfoV2(md5, offset);
							fileInfosMap.put(fileName, fileInfo);
						}

						apkFileInfo.fileInfos = fileInfosMap;

						// Added only after every check above passed, so pending entries always
						// carry a full file list.
						mNeedUploadApk.put(apkFileInfo.packageName, apkFileInfo);
						//上报
						long cost = System.currentTimeMillis() - startGetTime;
						BeaconReportManager.getInstance().report("b_self_update_sdk_local_info_time_length", new String[]{String.valueOf(cost), apkFileInfo.packageName});
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
						TMLog.e(TAG,"exception:" , e);
					}
				}
			}

			return mNeedUploadApk.size();
		}
		
		return 0;
	}
	
	
	//每次只上报一条
	private synchronized void uploadApkDetail()
	{
		
		TMLog.i(TAG, "enter uploadApkDetail");
		if (mNeedUploadApk.size() <= 0) {
			TMLog.i(TAG, "mNeedUploadApk.size() <= 0");
			return;
		}
		
		
		ArrayList apks = new ArrayList();
		Object key = mNeedUploadApk.keySet().iterator().next();
		apks.add((ApkFileInfo)mNeedUploadApk.get(key));
		
		
		TMLog.i(TAG, "startNewTask: UploadApkHttpRequest");
		ProtocolHelper.getInstance().startNewTask(new UploadApkHttpRequest(apks));
		
		TMLog.i(TAG, "exit uploadApkDetail");
	}


	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch(msg.what)
		{		
		case GetNeedUpdateApk:
			{
				TMLog.i(TAG, "message type:" + GetNeedUpdateApk);				
				ArrayList needUpdateApkList = (ArrayList)msg.obj;
				// Example: two new packages read successfully give 2, which posts one
				// UploadApkDetail with a null obj and starts the upload chain.
				if(getNeedUploadApk(needUpdateApkList) > 0)
				{
					Message uploadMessage = ApkUpdateMessageHandler.getInstance().obtainMessage();
					uploadMessage.what = UploadApkDetail;
					uploadMessage.obj = null;
					uploadMessage.sendToTarget();
					
					TMLog.i(TAG, "send Message ApkUpdateMessageHandler.UploadApkDetail");
				}
				break;	
			}
		case UploadApkDetail:
			{
				TMLog.i(TAG, "message type:" + UploadApkDetail);
				// A null obj means the first upload; a list of package names removes those
				// entries, stops when none remain, and otherwise uploads the next one.
				ArrayList uploadlist = (ArrayList)msg.obj;
				if (uploadlist != null) {
					Iterator it = uploadlist.iterator();
					while(it.hasNext())
					{
						String packageName = (String)it.next();
						// getInstance returns this same handler, so this is the map the upload
						// reads.
						ApkUpdateMessageHandler.getInstance().mNeedUploadApk.remove(packageName);
					}
					if (ApkUpdateMessageHandler.getInstance().mNeedUploadApk.isEmpty()) 
					{
						break;
					}
				}
				uploadApkDetail();
				break;
			}
			
		case CheckUpdateSucceed:
			{
				TMLog.i(TAG, "message type:" + CheckUpdateSucceed);

				XLog.i("TMSelfUpdate_ApkUpdateSDKMessageHandler","CheckUpdateSucceed . cost time:"+(System.currentTimeMillis() - checkUpdatestart));
				ArrayList updateList = (ArrayList)msg.obj;

				// Listeners run on the handler thread while the list lock is held, so add and
				// remove calls from other threads wait until notification ends.
				synchronized (mCheckUpdateListenerList) {
					for (Iterator iterator = mCheckUpdateListenerList.iterator(); iterator.hasNext();) {
						CheckUpdateListener listener = (CheckUpdateListener) iterator.next();
						listener.onCheckUpdateSucceed(updateList);
					}
				}
				break;
			}
		case CheckUpdateFailed:
			{
				TMLog.i(TAG, "message type:" + CheckUpdateFailed);
				
				synchronized (mCheckUpdateListenerList) {
					for (Iterator iterator = mCheckUpdateListenerList.iterator(); iterator.hasNext();) {
						CheckUpdateListener listener = (CheckUpdateListener) iterator.next();
						// Every listener gets the same fixed reason text, whatever caused the
						// failure.
						listener.onCheckUpdateFailed("UNKOWN");
					}
				}
				break;
			}
		case GetApkInfo:
			{
				TMLog.i(TAG, "message type:" + GetApkInfo);

				long getApkInfoStartTime = System.currentTimeMillis();
				XLog.i(TAG,"get apk info start.. start time:"+getApkInfoStartTime);

				List getApkInfoList = (List)msg.obj;
				getApkInfo(getApkInfoList);

				XLog.i(TAG,"get apk info end. cost:"+(System.currentTimeMillis() - getApkInfoStartTime));
				break;
			}
		case CheckUpdate:
			{
				TMLog.i(TAG, "message type:" + CheckUpdate);

				// Runs before the request starts, so the later success log measures request time.
				checkUpdatestart = System.currentTimeMillis();
				XLog.i(TAG,"CheckUpdate start.. start time:"+checkUpdatestart);

				ArrayList appInfos = (ArrayList)msg.obj;
				CheckAppUpdateHttpRequest httpRequest = new CheckAppUpdateHttpRequest(appInfos);
				ProtocolHelper.getInstance().startNewTask(httpRequest);
				break;
			}
		default:
			break;

	
		}
		
	}
	
	
	
	/**
	 * Duplicates are detected with contains, which uses equals.
	 */
	public void addApkUpdateListener(CheckUpdateListener listener) {
		TMLog.i(TAG, "enter addApkUpdateListener");
		
		synchronized (mCheckUpdateListenerList) {
			if (!mCheckUpdateListenerList.contains(listener)) {
				mCheckUpdateListenerList.add(listener);
			}
		}
		
		TMLog.i(TAG, "exit addApkUpdateListener");
	}
	
	/**
	 * A null listener returns early; every element that is the same instance is removed, since
	 * comparison is by identity.
	 */
	public void removeApkUpdateListener(CheckUpdateListener listener) {
		TMLog.i(TAG, "enter removeApkUpdateListener");
		
		if (listener == null) {
			TMLog.i(TAG, "listener == null");
			return;
		}

		synchronized (mCheckUpdateListenerList) {
			for (Iterator iterator = mCheckUpdateListenerList.iterator(); iterator.hasNext();) {
				CheckUpdateListener registered = (CheckUpdateListener) iterator.next();
				if(registered == listener) {
					iterator.remove();
				}
			}
		}
		
		TMLog.i(TAG, "exit removeApkUpdateListener");
	}
	
	/**
	 * Builds one AppInfoForUpdate per installed package with a non-empty name; empty names and
	 * packages that are not installed are skipped. The result always becomes exactly one message,
	 * CheckUpdate with the list or CheckUpdateFailed when it is empty; a null input posts nothing.
	 */
	void getApkInfo(List getApkInfoList){
		TMLog.i(TAG, "enter getApkInfo");
		
		if(getApkInfoList != null)
		{
			ArrayList updateList = new ArrayList();
			Iterator it = getApkInfoList.iterator();

			PackageManager pm = ProtocolHelper.getInstance().getAppContext().getPackageManager();
			
			long getApkInfoStartTime=System.currentTimeMillis();

			XLog.i(TAG, "get apk info. updateParamList.size()="+getApkInfoList.size());
			while (it.hasNext()) {
				ApkUpdateParam param = (ApkUpdateParam)it.next();

				String packageName = param.packageName;
				int actionFlag = param.actionFlag;
				int targetVersionCode = param.targetVersionCode;
				int targetGrayVersionCode = param.targetGrayVersionCode;

				if (!TextUtils.isEmpty(packageName)) {
					try {
						PackageInfo info = pm.getPackageInfo(packageName, 0);
						if (info != null) {
							AppInfoForUpdate appInfoForUpdate = new AppInfoForUpdate();
							appInfoForUpdate.packageName = packageName;
							appInfoForUpdate.versionCode = info.versionCode;
							// FLAG_SYSTEM is a single bit, so the masked value is 0 for apps
							// without it, which are marked as user apps.
							if ((info.applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM) <= 0)
								appInfoForUpdate.appType = 1; //1:user app
							else{
								appInfoForUpdate.appType = 2; //2:system app
							}
							appInfoForUpdate.versionName = info.versionName;

							// The cast keeps only the low eight bits, so a flag of 300 would be
							// sent as 44.
							appInfoForUpdate.actionFlag = (byte) actionFlag;
							appInfoForUpdate.grayVersionCode = ApkUpdateGlobalUtil.getInstance().getGrayVersionCodeFromApk(packageName);
							appInfoForUpdate.targetVersionCode = targetVersionCode;
							appInfoForUpdate.targetGrayVersionCode = targetGrayVersionCode;

							// A failed digest leaves cutEocdMd5 unset, but the app is still added
							// to the check list.
							try {
								String sourceApkPath = info.applicationInfo.sourceDir;
								long startGetCutEocdMD5Time=System.currentTimeMillis();

								String key = packageName + new File(sourceApkPath).lastModified();
								if (pkgCutEocdMd5Map.containsKey(key)) {
									appInfoForUpdate.cutEocdMd5 = (String) pkgCutEocdMd5Map.get(key);
								} else {
									String cutEocdMd5 = ApkDigests.cutEocdMd5(sourceApkPath);
									appInfoForUpdate.cutEocdMd5 = cutEocdMd5;
									pkgCutEocdMd5Map.put(key, cutEocdMd5);
								}
								XLog.i(TAG,packageName+" -- getCutEocdMd5 sourceDir:"+sourceApkPath);
								XLog.i(TAG,packageName+" -- getCutEocdMd5 cost:"+(System.currentTimeMillis() - startGetCutEocdMD5Time));
							} catch (Exception e) {
								// 获取失败时不带cutEocdMd5继续检测更新
							}

							updateList.add(appInfoForUpdate);
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
						TMLog.e(TAG,"exception:" , e);
					}
				}
			}
			long endgetApkInfo = System.currentTimeMillis();
			long updatecost = endgetApkInfo - getApkInfoStartTime;

			TMLog.i(TAG, "updatecost=" + updatecost);
			
			// The list is posted back to this handler, so the request starts from a later message
			// rather than inside this call.
			if(updateList.size() > 0)
			{
					Message message = ApkUpdateMessageHandler.getInstance().obtainMessage();
					message.what = CheckUpdate;
					message.obj = updateList;
					message.sendToTarget();
					
					TMLog.i(TAG, "send Message ApkUpdateMessageHandler.CheckUpdate");
			}
			else
			{
				Message message = ApkUpdateMessageHandler.getInstance().obtainMessage();
				message.what = CheckUpdateFailed;
				message.sendToTarget();
				
				TMLog.i(TAG, "send Message ApkUpdateMessageHandler.CheckUpdateFailed");
			}
		}
		
		TMLog.i(TAG, "exit getApkInfo");
	}



}
