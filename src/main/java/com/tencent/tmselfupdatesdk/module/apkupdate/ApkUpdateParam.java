/*
 * A mutable request entry. checkUpdate fills only packageName and leaves the three int fields at
 * 0.
 */
package com.tencent.tmselfupdatesdk.module.apkupdate;

/** An app to check, with what the check asks for it (0: nothing in particular). */
public class ApkUpdateParam {
    public String packageName;
    public int actionFlag;
    public int targetVersionCode;
    public int targetGrayVersionCode;
}
