/*
 * Empty-string defaults keep every field non-null until it is set; toString prints only the middle
 * picture and ends with a newline.
 */
package com.tencent.ysdk.module.user;

/**
 * A user's profile: open id, nick name and the picture in three sizes.
 */
public class PersonInfo {
    public String openId = "";
    public String nickName = "";
    public String pictureSmall = "";
    public String pictureMiddle = "";
    public String pictureLarge = "";

    @Override
    public String toString() {
        return "PersonInfo{openId='" + openId + "', nickName='" + nickName + "', picture='" + pictureMiddle + "'}\n";
    }
}
