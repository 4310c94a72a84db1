/*
 * Builds the game-facing login result from a cloud LoginInfo, copying platform, open id, register
 * channel and timestamp, and storing the ticket as a type 6 token.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserToken;

/**
 * A cloud login's result for the game. A free login's ticket is kept as a token of type 6, which
 * the cloud module retypes to the platform's access token when it tells the game.
 */
public class FreeLoginResult extends UserLoginRet {
    private int userType;

    public static FreeLoginResult fromLoginInfo(LoginInfo info) {
        FreeLoginResult result = new FreeLoginResult();
        result.platform = info.getCgInfo().getPlatform().val();
        result.open_id = info.getCgInfo().getOpenId();
        // optInt yields 0 when extra has no "first" field, so a missing flag reads as a returning
        // player.
        result.userType = info.getExtra().optInt("first");
        result.setRegChannel(info.getExtra().optString("regChannel"));
        UserToken ticket = new UserToken();
        ticket.type = 6;
        ticket.value = info.getTicket();
        result.token.add(ticket);
        result.create_timestamp = info.getTimestamp();
        return result;
    }

    /** 1 for the player's first login to the game, else 0. */
    public int getUserType() {
        return userType;
    }
}
