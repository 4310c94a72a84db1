/*
 * Writes the nick name and picture to the key-value store under keys built from the open id, for
 * example user_nick_ followed by the id.
 */
package com.tencent.ysdk.shell.framework;

import com.tencent.ysdk.shell.KeyValueStore;

/**
 * The signed-in user's nick name and picture, kept by open id.
 */
public class UserInfoCache {
    private static final UserInfoCache instance = new UserInfoCache();

    public static UserInfoCache getInstance() {
        return instance;
    }

    public void save(String openId, String nickName, String picture) {
        KeyValueStore.put("user_nick_" + openId, nickName);
        KeyValueStore.put("user_picture_" + openId, picture);
    }
}
