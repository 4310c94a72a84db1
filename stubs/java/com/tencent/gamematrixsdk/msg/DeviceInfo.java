/*
 * Stand-in for the cloud gaming SDK's facts of the player's own device.
 */
package com.tencent.gamematrixsdk.msg;

public class DeviceInfo {
    public String qimei;
    public String imei;
    public String type;
    public String uevent;
    public String extra;
}
