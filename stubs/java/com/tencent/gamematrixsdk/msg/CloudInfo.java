/*
 * Stand-in for the cloud gaming SDK's facts of the cloud device.
 */
package com.tencent.gamematrixsdk.msg;

public class CloudInfo {
    public String deviceId;
    public String identity;
}
