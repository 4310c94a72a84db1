/*
 * Decoded by CheckAppUpdateHttpRequest from the Response body. Tag 0, the update details, is
 * required; tag 1, the upload list, is optional. Both lists start empty, but readFrom replaces
 * them with whatever JceInputStream returns, so the caller checks needUploadApkList for null as
 * well as for empty.
 */
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.tmselfupdatesdk.model.ApkUpdateDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The check's answer: one detail per app asked about, and the apps whose digests are wanted. */
public class CheckAppUpdateResponse extends JceStruct {
    private static final List<ApkUpdateDetail> cache_appUpdateDetailList = Collections.singletonList(new ApkUpdateDetail());
    private static final List<AppUpdateInfo> cache_needUploadApkList = Collections.singletonList(new AppUpdateInfo());
    public ArrayList<ApkUpdateDetail> appUpdateDetailList = new ArrayList<>();
    public ArrayList<AppUpdateInfo> needUploadApkList = new ArrayList<>();

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(appUpdateDetailList, 0);
        out.write(needUploadApkList, 1);
    }

    @Override
    public void readFrom(JceInputStream in) {
        appUpdateDetailList = in.read(cache_appUpdateDetailList, 0, true);
        // When tag 1 is absent or its list is empty, CheckAppUpdateHttpRequest sends no
        // GetNeedUpdateApk message.
        needUploadApkList = in.read(cache_needUploadApkList, 1, false);
    }
}
