/*
 * Sends a platform login request to the cloud host only when the platform name is known and the
 * host's support mask has that platform's bit.
 */
package com.tencent.ysdk.shell;

import com.tencent.gamematrixsdk.CgSdk;

import org.json.JSONObject;

/**
 * A platform login on the cloud host: asks the host to log the player in with the platform on
 * the player's device, when the host supports it. The host answers with a free login event or an
 * auth cancel.
 */
public class CgLoginStrategy {
    /**
     * Matched by index with PLATFORMS: "qq" goes with QQ, "wechat" with WX, and "phone" with
     * PHONE.
     */
    private static final int[] PLATFORM_BITS = {LoginUiParams.QQ, LoginUiParams.WX, LoginUiParams.PHONE};
    private static final String[] PLATFORMS = {"qq", "wechat", "phone"};

    public boolean login(String platform) throws Exception {
        int supported = CloudLoginManager.getInstance().getSupportLoginPlatforms();
        for (int i = 0; i < PLATFORMS.length; i++) {
            // Example: "wechat" with the WX bit set sends the event and returns true; without that
            // bit, or with an unknown name, the loop ends and returns false.
            if (PLATFORMS[i].equals(platform) && (supported & PLATFORM_BITS[i]) != 0) {
                CgSdk.getInstance().sendGameEvent(new GameEvent("CG_YSDK_PLATFORM_LOGIN", new JSONObject().put("platform", platform)).toJson());
                return true;
            }
        }
        return false;
    }
}
