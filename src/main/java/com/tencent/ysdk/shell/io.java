package com.tencent.ysdk.shell;

/** A patch merge: the URL the patch came from (a), its files and state (b), the new APK (c). */
public class io {
    public final String a;
    public final ApkPatchTaskInfo b;
    public final String c;

    public io(String url, ApkPatchTaskInfo info) {
        a = url;
        b = info;
        c = info.newApkPath;
    }

    @Override
    public String toString() {
        return a + " " + b;
    }
}
