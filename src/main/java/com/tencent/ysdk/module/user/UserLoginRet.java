/*
 * Holds a login's result and its tokens. copy makes a separate copy with its own token vector, and
 * the token getters pick the token type that fits the platform, following the type table in
 * UserToken.
 */
package com.tencent.ysdk.module.user;

import com.tencent.ysdk.framework.common.ePlatform;

import java.util.Vector;

/**
 * A login result as the game receives it: ret 0 and flag 0 on success, the platform, the user's
 * open id, pay facts and the tokens.
 */
public class UserLoginRet {
    public int ret;
    public int flag;
    public String msg = "";
    public int platform;
    public String open_id = "";
    public String pf = "";
    public String pf_key = "";
    public long create_timestamp;
    public long update_timestamp;
    public boolean hasAddictInstructions;
    public Vector<UserToken> token = new Vector<>();
    private int loginType;
    private String regChannel = "";

    public UserLoginRet() {
    }

    public UserLoginRet(UserLoginRet other) {
        copy(other);
    }

    /**
     * A null source leaves this object unchanged. The vector is copied, so adding or removing
     * tokens on either side doesn't touch the other, but both sides share the UserToken objects
     * themselves.
     */
    public void copy(UserLoginRet other) {
        if (other == null) {
            return;
        }
        ret = other.ret;
        flag = other.flag;
        msg = other.msg;
        platform = other.platform;
        open_id = other.open_id;
        pf = other.pf;
        pf_key = other.pf_key;
        create_timestamp = other.create_timestamp;
        update_timestamp = other.update_timestamp;
        hasAddictInstructions = other.hasAddictInstructions;
        token = new Vector<>(other.token);
        loginType = other.loginType;
        regChannel = other.regChannel;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getRegChannel() {
        return regChannel;
    }

    public void setRegChannel(String regChannel) {
        // Null becomes "", so this setter never leaves regChannel null.
        this.regChannel = regChannel == null ? "" : regChannel;
    }

    /** The token of this type; a new empty one of the type when the login has none. */
    public UserToken getTokenByType(int type) {
        // When the vector holds the same type twice, the first match is returned.
        for (UserToken t : token) {
            if (t.type == type) {
                return t;
            }
        }
        // The new token is not added to the vector, so each miss gives a fresh object whose value
        // is "", and that "" is what the token getters return.
        UserToken empty = new UserToken();
        empty.type = type;
        return empty;
    }

    public String getAccessToken() {
        // Example: a WX login reads type 3 for its access token; any platform not listed gives "".
        switch (ePlatform.getEnum(platform)) {
            case QQ:
                return getTokenByType(1).value;
            case WX:
                return getTokenByType(3).value;
            case Guest:
                return getTokenByType(5).value;
            case Phone:
                return getTokenByType(7).value;
            default:
                return "";
        }
    }

    /**
     * Only WX and Phone logins carry a refresh token; every other platform gets "".
     */
    public String getRefreshToken() {
        switch (ePlatform.getEnum(platform)) {
            case WX:
                return getTokenByType(4).value;
            case Phone:
                return getTokenByType(8).value;
            default:
                return "";
        }
    }

    /**
     * Only QQ and Guest logins carry a pay token; every other platform gets "".
     */
    public String getPayToken() {
        switch (ePlatform.getEnum(platform)) {
            case QQ:
                return getTokenByType(2).value;
            case Guest:
                return getTokenByType(6).value;
            default:
                return "";
        }
    }

    @Override
    public String toString() {
        // Prints the token list through UserToken.toString, which leaves out the token values.
        return "UserLoginRet{ret=" + ret + ", flag=" + flag + ", msg='" + msg + "', platform=" + platform
                + ", open_id='" + open_id + "', pf='" + pf + "', loginType=" + loginType + ", tokens=" + token + "}";
    }
}
