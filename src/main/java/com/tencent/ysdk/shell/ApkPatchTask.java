/*
 * Pairs a patch's source URL with its ApkPatchTaskInfo. newApkPath is copied from the info when
 * the task is built, so if info.newApkPath is later changed, this field keeps the old value.
 */
package com.tencent.ysdk.shell;

/** A patch merge: the URL the patch came from, its files and state, the new APK. */
public class ApkPatchTask {
    public final String url;
    public final ApkPatchTaskInfo info;
    public final String newApkPath;

    public ApkPatchTask(String url, ApkPatchTaskInfo info) {
        this.url = url;
        this.info = info;
        newApkPath = info.newApkPath;
    }

    @Override
    public String toString() {
        return url + " " + info;
    }
}
