/*
 * Works out a one-click login state on each call to getPhoneState. A cloud environment always
 * gives the new state. Otherwise a ready SIM gives the legacy state and anything else gives none.
 * The two is-checks let callers test the returned int without the private constants.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.tencent.ysdk.shell.framework.SdkContext;

/**
 * Which phone one-click login the device can have: the cloud host's (new), the operator gateway's
 * over this device's SIM (legacy), or none.
 */
public class QuickPickManager {
    private static final int STATE_NONE = 0;
    private static final int STATE_LEGACY = 1;
    private static final int STATE_NEW = 2;
    private static final QuickPickManager instance = new QuickPickManager();

    public static QuickPickManager getInstance() {
        return instance;
    }

    public int getPhoneState() {
        if (CloudLoginManager.getInstance().isCloudEnv()) {
            return STATE_NEW;
        }
        TelephonyManager telephony = (TelephonyManager) SdkContext.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Any SIM state other than READY, such as absent or locked, gives STATE_NONE, and so does
        // a missing telephony service.
        return telephony != null && telephony.getSimState() == TelephonyManager.SIM_STATE_READY ? STATE_LEGACY : STATE_NONE;
    }

    public boolean isNewPhoneState(int state) {
        return state == STATE_NEW;
    }

    public boolean isLegacyPhoneState(int state) {
        return state == STATE_LEGACY;
    }
}
