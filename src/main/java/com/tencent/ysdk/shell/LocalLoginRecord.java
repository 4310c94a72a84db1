/*
 * Turns a UserLoginRet into one JSON string under the caller's key, and back again. The string
 * keeps the platform, ids, pf fields, registration channel, timestamps and token list. save logs
 * and keeps nothing when it fails. load always returns a result and marks success by ret and flag
 * 0. clear removes the key.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserToken;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A platform's last login kept across starts in KeyValueStore, for the QQ and guest logins.
 */
final class LocalLoginRecord {
    private LocalLoginRecord() {
    }

    static void save(String key, UserLoginRet ret) {
        try {
            JSONArray tokens = new JSONArray();
            // Each token becomes an object of type, value and expiration, which load reads back
            // field by field.
            for (UserToken token : ret.token) {
                tokens.put(new JSONObject().put("type", token.type).put("value", token.value).put("expiration", token.expiration));
            }
            JSONObject json = new JSONObject().put("platform", ret.platform).put("open_id", ret.open_id).put("pf", ret.pf)
                    .put("pf_key", ret.pf_key).put("reg_channel", ret.getRegChannel())
                    .put("create_timestamp", ret.create_timestamp).put("update_timestamp", ret.update_timestamp).put("token", tokens);
            // The whole record is one string, so a later save under the same key replaces it.
            KeyValueStore.put(key, json.toString());
        } catch (Exception e) {
            Logger.error("YSDK_LOGIN", "record not kept: " + e);
        }
    }

    /** The kept login with ret 0, or ret 1 flag 3100 when none is kept. */
    static UserLoginRet load(String key) {
        UserLoginRet ret = new UserLoginRet();
        ret.ret = 1;
        ret.flag = 3100;
        ret.msg = "no login record";
        // String.valueOf also turns a non-string stored value into text, for example true into
        // "true", which the parse below then rejects.
        String kept = String.valueOf(KeyValueStore.get(key, ""));
        if (kept.isEmpty()) {
            return ret;
        }
        try {
            // Every field is read with a get call, so a missing or mistyped field throws and the
            // result keeps ret 1, flag 3100 and its message. ret, flag and msg change only after
            // the whole record has been read.
            JSONObject json = new JSONObject(kept);
            ret.platform = json.getInt("platform");
            ret.open_id = json.getString("open_id");
            ret.pf = json.getString("pf");
            ret.pf_key = json.getString("pf_key");
            ret.setRegChannel(json.getString("reg_channel"));
            ret.create_timestamp = json.getLong("create_timestamp");
            ret.update_timestamp = json.getLong("update_timestamp");
            JSONArray tokens = json.getJSONArray("token");
            for (int i = 0; i < tokens.length(); i++) {
                UserToken token = new UserToken();
                token.type = tokens.getJSONObject(i).getInt("type");
                token.value = tokens.getJSONObject(i).getString("value");
                token.expiration = tokens.getJSONObject(i).getLong("expiration");
                ret.token.add(token);
            }
            ret.ret = 0;
            ret.flag = 0;
            ret.msg = "";
        } catch (Exception e) {
            Logger.error("YSDK_LOGIN", "record not read: " + e);
        }
        return ret;
    }

    static void clear(String key) {
        // Putting null makes KeyValueStore remove the key, so the next load finds no record.
        KeyValueStore.put(key, null);
    }
}
