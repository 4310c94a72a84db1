package com.tencent.ysdk.shell;

/** Told how a patch merge (go) goes: its progress, and its end in state 7 (done) or 8 (failed). */
public interface ApkPatchListener {

    void onApkPatchProcess(io task, int process, int total);

    /** msg: the new APK's path when done, what went wrong when failed. */
    void onApkPatchState(io task, int state, int errorCode, String msg);
}
