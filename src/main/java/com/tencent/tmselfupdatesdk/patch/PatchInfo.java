/*
 * A plain mutable record. hasException and hasReverted carry the two cases in which the patch goes
 * unreported.
 */
package com.tencent.tmselfupdatesdk.patch;

/** The SDK patch in use, which the hot-patch check reports unless it failed or was reverted. */
public class PatchInfo {
    public boolean hasException;
    public boolean hasReverted;
    public String sdkName;
    public String versionName;
    public int versionCode;
    public int buildNo;
}
