/*
 * The callbacks ApkPatchEngine makes on the merging thread: one per patch record, then one when
 * the merge ends.
 */
package com.tencent.ysdk.shell;

/** Told how a patch merge (ApkPatchEngine) goes: its progress, and its end in state 7 (done) or 8 (failed). */
public interface ApkPatchListener {

    /**
     * process is the number of patch bytes handled so far, and total is the patch file's size.
     */
    void onApkPatchProcess(ApkPatchTask task, int process, int total);

    /** msg: the new APK's path when done, what went wrong when failed. */
    void onApkPatchState(ApkPatchTask task, int state, int errorCode, String msg);
}
