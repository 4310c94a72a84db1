/*
 * Exercises the phone login the way the game asks for it after its start-up guest login. With a
 * SIM number a tips dialog offers a one-click login; without one, a number dialog leads on to an
 * SMS-code dialog. Login outcomes are read back from YSDK_LOGIN log lines that start with
 * YSDKCallback. The backend stub supplies the SIM number and the SMS code it will accept. Dialogs
 * are found as ShadowDialog's latest dialog, and their views by resource name through
 * ResourceUtil.
 */
package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.tallavia.nummerge.GameHost;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.SdkBackend;

/** The game's phone login: one-click through the operator gateway, else the SMS-code dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {
    /** Whether the game's YSDKCallback was told a login of this flag and platform. */
    static boolean gameGot(int flag, ePlatform platform) {
        // Each value is matched with its trailing comma, so flag=0 does not also match a line with
        // flag=01 or platform ids that merely start the same.
        return ShadowLog.getLogsForTag("YSDK_LOGIN").stream().anyMatch(l -> l.msg.startsWith("YSDKCallback")
                && l.msg.contains("flag=" + flag + ",") && l.msg.contains("platform=" + platform.val() + ","));
    }

    /** The game, its start's guest login done, asks for the phone login. */
    private static void gameLogsInByPhone(String simPhone) {
        GameHost.launch();
        // Waits for the guest login first, so the phone login found later is a separate callback,
        // and the SIM number is set only after it.
        GameHost.await("guest login at start", () -> gameGot(0, ePlatform.Guest));
        SdkBackend.setSimPhone(simPhone);
        YSDKApi.login(ePlatform.Phone);
    }

    static Dialog awaitDialog(Class<?> type) {
        // Only the newest dialog counts: it must be of the type and showing, so a dialog hidden
        // behind a newer one is not found.
        GameHost.await(type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static <T extends View> T view(Dialog dialog, String id) {
        return dialog.findViewById(ResourceUtil.getId(id));
    }

    @Test
    public void oneClickThroughTheGatewayLogsInAndKeepsTheRecord() {
        gameLogsInByPhone("13800138000");
        Dialog tips = awaitDialog(PhoneLoginTipsDialog.class);
        // The tips dialog masks the middle four digits of the SIM number.
        assertEquals("138****8000", PhoneLoginTest.<TextView>view(tips, "com_tencent_ysdk_tips_phone").getText().toString());
        view(tips, "com_tencent_ysdk_tips_login").performClick();
        GameHost.await("phone login", () -> gameGot(0, ePlatform.Phone));

        UserLoginRet record = YSDKApi.getLoginRecord();
        assertEquals(ePlatform.Phone.val(), record.platform);
        assertFalse(record.getAccessToken().isEmpty());
        assertFalse(record.getRefreshToken().isEmpty());
        String openId = record.open_id;

        // Auto login must report loginType=2 with the same open id, showing the phone record was
        // kept.
        YSDKApi.autoLogin();
        GameHost.await("auto login", () -> ShadowLog.getLogsForTag("YSDK_LOGIN").stream()
                .anyMatch(l -> l.msg.startsWith("YSDKCallback") && l.msg.contains("loginType=2") && l.msg.contains(openId)));
        YSDKApi.logout();
        // After logout the locally kept record carries flag 104009.
        assertEquals(104009, PhoneLoginManager.getInstance().getLocalLoginRet().flag);
    }

    @Test
    public void withoutOneClickTheSmsCodeLogsIn() {
        gameLogsInByPhone(null);
        Dialog numberDialog = awaitDialog(SendPhoneSmsDialog.class);
        TextView input = view(numberDialog, "com_tencent_ysdk_phone_input_box");
        View tip = view(numberDialog, "com_tencent_ysdk_phone_num_err_tips");
        TextView send = view(numberDialog, "com_tencent_ysdk_send_sms_code");

        input.setText("12345678901");
        // The done action checks the number; 12345678901 is rejected, showing the tip and leaving
        // send disabled.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertFalse(send.isEnabled());

        // Clearing the input hides the error tip again.
        view(numberDialog, "com_tencent_ysdk_phone_num_clear").performClick();
        assertEquals(View.INVISIBLE, tip.getVisibility());
        input.setText("13900139000");
        // The input regroups digits as 3-4-4 with spaces while typed.
        assertEquals("139 0013 9000", input.getText().toString());
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(send.isEnabled());
        // Sets the code the backend will accept before the SMS is requested.
        SdkBackend.setSmsCode("246810");
        send.performClick();

        Dialog codeDialog = awaitDialog(SmsCodeInputDialog.class);
        assertFalse(numberDialog.isShowing());
        TextView code = view(codeDialog, "com_tencent_ysdk_sms_code_input");
        code.setText("111111");
        // Remembers the toast count so the wait below sees a new toast, not an earlier one.
        int toasts = ShadowToast.shownToastCount();
        view(codeDialog, "com_tencent_ysdk_sms_code_login").performClick();
        GameHost.await("wrong code told", () -> ShadowToast.shownToastCount() > toasts);
        // A wrong code keeps the code dialog open and tells the game nothing.
        assertTrue(codeDialog.isShowing());
        assertFalse(gameGot(0, ePlatform.Phone));

        code.setText("246810");
        view(codeDialog, "com_tencent_ysdk_sms_code_login").performClick();
        GameHost.await("phone login", () -> gameGot(0, ePlatform.Phone));
        assertFalse(codeDialog.isShowing());
        assertEquals(ePlatform.Phone.val(), YSDKApi.getLoginRecord().platform);
    }

    @Test
    public void aNumberTheBackendRefusesGetsItsButtonBackAndClosingCancels() {
        GameHost.launch();
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // With no SIM there is no one-click path, so the number dialog opens directly.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        YSDKApi.login(ePlatform.Phone);
        Dialog numberDialog = awaitDialog(SendPhoneSmsDialog.class);
        PhoneLoginTest.<TextView>view(numberDialog, "com_tencent_ysdk_phone_input_box").setText("10000000000");
        view(numberDialog, "com_tencent_ysdk_send_sms_code").performClick();
        // The expected toast is ErrorCodeInfo's message for 104007, so the test follows that table
        // rather than a fixed string.
        String refusal = ErrorCodeInfo.fromCode(104007).getMessage(104007);
        GameHost.await("refusal told", () -> refusal.equals(ShadowToast.getTextOfLatestToast()));
        // A refused number leaves the dialog open for another try.
        assertTrue(numberDialog.isShowing());

        view(numberDialog, "com_tencent_ysdk_title_close").performClick();
        assertFalse(numberDialog.isShowing());
        // Closing the dialog is reported to the game as flag 9001 on the phone platform.
        GameHost.await("cancel told", () -> gameGot(9001, ePlatform.Phone));
    }
}
