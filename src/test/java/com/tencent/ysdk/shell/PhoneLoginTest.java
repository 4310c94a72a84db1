package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.tallavia.nummerge.GameHost;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.SdkBackend;

/** The phone login: one-click through the operator gateway, else the SMS-code dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {
    private final LoginRecorder recorder = new LoginRecorder();

    private void start(String simPhone) {
        GameHost.launch();
        SdkBackend.setSimPhone(simPhone);
        PhoneLoginManager.getInstance().setUserListener(recorder);
        PhoneLoginManager.getInstance().login();
    }

    private static Dialog awaitDialog(Class<?> type) {
        GameHost.await(type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static <T extends View> T view(Dialog dialog, String id) {
        return dialog.findViewById(ResourceUtil.getId(id));
    }

    private UserLoginRet awaitLogin() {
        GameHost.await("login result", () -> !recorder.logins.isEmpty());
        return recorder.last();
    }

    @Test
    public void oneClickThroughTheGatewayLogsInAndKeepsTheRecord() {
        start("13800138000");
        Dialog tips = awaitDialog(PhoneLoginTipsDialog.class);
        assertEquals("138****8000", this.<TextView>view(tips, "com_tencent_ysdk_tips_phone").getText().toString());
        view(tips, "com_tencent_ysdk_tips_login").performClick();
        UserLoginRet ret = awaitLogin();
        assertEquals(0, ret.ret);
        assertEquals(9, ret.platform);
        assertFalse(ret.getAccessToken().isEmpty());

        UserLoginRet kept = PhoneLoginManager.getInstance().getLocalLoginRet();
        assertEquals(0, kept.ret);
        assertEquals(ret.open_id, kept.open_id);
        assertEquals(ret.getRefreshToken(), kept.getRefreshToken());
        PhoneLoginManager.getInstance().loginWithLocalRecord(true);
        assertEquals(2, recorder.last().getLoginType());
        assertEquals(ret.open_id, recorder.last().open_id);

        PhoneLoginManager.getInstance().logout();
        PhoneLoginManager.getInstance().loginWithLocalRecord(false);
        assertEquals(104009, recorder.last().flag);
    }

    @Test
    public void withoutOneClickTheSmsCodeLogsIn() {
        start(null);
        Dialog numberDialog = awaitDialog(SendPhoneSmsDialog.class);
        TextView input = view(numberDialog, "com_tencent_ysdk_phone_input_box");
        View tip = view(numberDialog, "com_tencent_ysdk_phone_num_err_tips");
        TextView send = view(numberDialog, "com_tencent_ysdk_send_sms_code");

        input.setText("12345678901");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertFalse(send.isEnabled());

        view(numberDialog, "com_tencent_ysdk_phone_num_clear").performClick();
        assertEquals(View.INVISIBLE, tip.getVisibility());
        input.setText("13900139000");
        assertEquals("139 0013 9000", input.getText().toString());
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(send.isEnabled());
        SdkBackend.setSmsCode("246810");
        send.performClick();

        Dialog codeDialog = awaitDialog(SmsCodeInputDialog.class);
        assertFalse(numberDialog.isShowing());
        TextView code = view(codeDialog, "com_tencent_ysdk_sms_code_input");
        code.setText("111111");
        view(codeDialog, "com_tencent_ysdk_sms_code_login").performClick();
        GameHost.await("wrong code told", () -> ShadowToast.getLatestToast() != null);
        assertTrue(codeDialog.isShowing());
        assertTrue(recorder.logins.isEmpty());

        code.setText("246810");
        view(codeDialog, "com_tencent_ysdk_sms_code_login").performClick();
        UserLoginRet ret = awaitLogin();
        assertEquals(0, ret.ret);
        assertEquals(9, ret.platform);
        assertFalse(codeDialog.isShowing());
        assertEquals(ret.open_id, PhoneLoginManager.getInstance().getLocalLoginRet().open_id);
    }

    @Test
    public void aNumberTheBackendRefusesGetsItsButtonBackAndClosingCancels() {
        GameHost.launch();
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        PhoneLoginManager.getInstance().setUserListener(recorder);
        PhoneLoginManager.getInstance().login();
        Dialog numberDialog = awaitDialog(SendPhoneSmsDialog.class);
        TextView input = view(numberDialog, "com_tencent_ysdk_phone_input_box");
        input.setText("10000000000");
        view(numberDialog, "com_tencent_ysdk_send_sms_code").performClick();
        GameHost.await("refusal told", () -> ShadowToast.getLatestToast() != null);
        assertEquals(ErrorCodeInfo.fromCode(104007).getMessage(104007), ShadowToast.getTextOfLatestToast());
        assertTrue(numberDialog.isShowing());

        view(numberDialog, "com_tencent_ysdk_title_close").performClick();
        assertFalse(numberDialog.isShowing());
        assertEquals(9001, awaitLogin().flag);
        assertNotEquals(0, recorder.last().ret);
    }
}
