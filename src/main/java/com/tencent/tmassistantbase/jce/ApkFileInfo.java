/*
 * Encoded with JCE under tags 0 to 6 in field order. Only packageName (tag 0) is required on read;
 * every other field falls back to a default when its tag is absent. The two static maps are only
 * type samples that JceInputStream.read uses to learn the key and value types; their entries are
 * never used as data.
 */
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.Collections;
import java.util.Map;

/** The digests of an installed APK, uploaded so that the server can make patches against it. */
public class ApkFileInfo extends JceStruct {
    private static final Map<String, Long> cache_fileCRC32 = Collections.singletonMap("", 0L);
    private static final Map<String, FileInfoV2> cache_fileInfos = Collections.singletonMap("", new FileInfoV2());
    public String packageName = "";
    public long apkId;
    public Map<String, Long> fileCRC32;
    public String localVersionName = "";
    public int localVersionCode;
    /** The same digest as AppInfoForUpdate.cutEocdMd5. */
    public String manifestMd5 = "";
    public Map<String, FileInfoV2> fileInfos;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(packageName, 0);
        out.write(apkId, 1);
        out.write(fileCRC32, 2);
        out.write(localVersionName, 3);
        out.write(localVersionCode, 4);
        out.write(manifestMd5, 5);
        out.write(fileInfos, 6);
    }

    @Override
    public void readFrom(JceInputStream in) {
        // readString with required true throws when tag 0 is missing, and ProtocolPackage turns
        // that into a null result.
        packageName = in.readString(0, true);
        apkId = in.read(0L, 1, false);
        fileCRC32 = in.read(cache_fileCRC32, 2, false);
        localVersionName = in.readString(3, false);
        localVersionCode = in.read(0, 4, false);
        manifestMd5 = in.readString(5, false);
        fileInfos = in.read(cache_fileInfos, 6, false);
    }
}
