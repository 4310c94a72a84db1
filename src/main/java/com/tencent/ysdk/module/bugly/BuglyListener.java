package com.tencent.ysdk.module.bugly;

/**
 * The game's listener for crash reports.
 */
public interface BuglyListener {
}
