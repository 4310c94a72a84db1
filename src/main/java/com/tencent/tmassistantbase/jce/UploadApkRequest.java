/*
 * Sends one ApkFileInfo for each APK the server asked about; the list at tag 0 is required when
 * read. The static singleton list only tells JceInputStream the element type. apkFileInfoList
 * starts out null.
 */
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The digest upload: the installed APKs' digests. */
public class UploadApkRequest extends JceStruct {
    private static final List<ApkFileInfo> cache_apkFileInfoList = Collections.singletonList(new ApkFileInfo());
    public ArrayList<ApkFileInfo> apkFileInfoList;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(apkFileInfoList, 0);
    }

    @Override
    public void readFrom(JceInputStream in) {
        apkFileInfoList = in.read(cache_apkFileInfoList, 0, true);
    }
}
