/*
 * Opens the SDK's login dialog with only QQ configured and follows what its IYsdkLoginCallback
 * hears, recorded as short strings in heard. A click on the QQ button runs the QQ login through
 * the LoginHubTest helpers. Success must reach the callback, which dismisses the UI through the
 * controller it receives. Closing the dialog must report a UI close with flag 10002.
 */
package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.tallavia.nummerge.GameHost;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.login.IYsdkInnerLoginController;
import com.tencent.ysdk.framework.login.IYsdkLoginCallback;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The SDK's login UI: the dialog offers the configured platforms and reports to the game's callback. */
@RunWith(RobolectricTestRunner.class)
public class LoginUiTest {
    private final List<String> heard = new ArrayList<>();
    /**
     * Each event is recorded as text, e.g. "success QQ_UI", so the tests can wait on it.
     */
    private final IYsdkLoginCallback callback = new IYsdkLoginCallback() {
        @Override
        public void onYsdkLoginSuccess(UserLoginRet ret, IYsdkInnerLoginController controller) {
            heard.add("success " + ret.open_id);
            // The first test's check that the dialog has gone depends on this dismissal.
            controller.dismissLoginUi();
        }

        @Override
        public boolean onYsdkLoginFail(UserLoginRet ret) {
            heard.add("fail " + ret.flag);
            return false;
        }

        @Override
        public void onYsdkLoginKickOut(UserLoginRet ret) {
            heard.add("kick out");
        }

        @Override
        public void onYsdkLoginUiClose(UserLoginRet ret) {
            heard.add("closed " + ret.flag);
        }
    };

    private Dialog showLoginUi(Activity game) {
        // Only QQ is configured, so the QQ button shows and the phone button is gone.
        YsdkLoginConfig config = new YsdkLoginConfig().setePlatforms(Collections.singletonList(ePlatform.QQ));
        YSDKApi.loginWithUi(config, game, callback);
        // loginWithUi shows the dialog at once, so the latest dialog is the login dialog without
        // any wait.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoginDialog && dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(ResourceUtil.getId("com_tencent_ysdk_login_qq")).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(ResourceUtil.getId("com_tencent_ysdk_login_phone")).getVisibility());
        return dialog;
    }

    @Test
    public void choosingAPlatformLogsInAndTellsTheGame() {
        Activity game = GameHost.launch().get();
        GameHost.await("guest login", () -> LoginHubTest.gameLogged("flag=0"));
        LoginHubTest.qqUser("QQ_UI", "atk-ui");
        Dialog dialog = showLoginUi(game);
        dialog.findViewById(ResourceUtil.getId("com_tencent_ysdk_login_qq")).performClick();
        // The click starts the QQ authorization activity that qqAnswers then answers.
        LoginHubTest.qqAnswers(game, "QQ_UI", "atk-ui");
        GameHost.await("success", () -> heard.contains("success QQ_UI"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void closingTheDialogTellsTheGame() {
        Activity game = GameHost.launch().get();
        GameHost.await("guest login", () -> LoginHubTest.gameLogged("flag=0"));
        Dialog dialog = showLoginUi(game);
        dialog.findViewById(ResourceUtil.getId("com_tencent_ysdk_login_close")).performClick();
        // The close button reports flag 10002 through onYsdkLoginUiClose and hides the dialog.
        GameHost.await("closed", () -> heard.contains("closed 10002"));
        assertFalse(dialog.isShowing());
    }
}
