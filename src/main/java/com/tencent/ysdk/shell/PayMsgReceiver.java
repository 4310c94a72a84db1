/*
 * Listens for two local broadcast actions, an after-pay notice and an H5 pay result, and turns
 * each into a message-box request built from the current login. Each response reaches
 * MsgResponseCallback, which stores the items in pendingMsgs and posts message 4 to MsgPollHandler
 * on an SDK looper. The handler waits about a second, then forwards every pending item to the data
 * source listener if the floating icon is showing or allows messages. retryCount is reset on each
 * broadcast and read by the callback and by the report.
 */
package com.tencent.ysdk.shell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.SdkContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Receives local after-pay broadcasts, requests message-box items for that pay scene, and passes
 * them to the data source's listener when the icon or display state allows it.
 */
public class PayMsgReceiver extends BroadcastReceiver {

    private MsgBoxDataSource dataSource;
    /**
     * Written by MsgResponseCallback and read by the delayed delivery task; every value must be a
     * MsgItem.
     */
    HashMap pendingMsgs = new HashMap();
    /**
     * Reported as req_retry_count plus one, so a value of 0 is reported as 1.
     */
    int retryCount = 0;
    Handler handler = null;


    public PayMsgReceiver(MsgBoxDataSource dataSource) {
        this.dataSource = dataSource;
        Looper loop = SdkContext.getInstance().getLooper(0);
        handler = new MsgPollHandler(loop);
        // Registration happens in the constructor, so a new instance starts listening at once.
        registerReceivers();
    }

    private class MsgPollHandler extends Handler {

        public MsgPollHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {

            switch (message.what) {
                case 4:
                    TaskExecutor.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FloatWindowManager manager = FloatWindowManager.getInstance();
                            boolean iconShow = manager.isIconShowing();
                            // If neither condition holds, the items stay in pendingMsgs until the
                            // next successful response replaces them.
                            if (iconShow || manager.canShowMsg()) {
                                sendPendingMsgs();
                            }
                        }
                    }, 1000);
                    break;
                default:
                    break;
            }
        }
    }


    final void reportMsgResult(MsgBoxResponse result) {
        TaskExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                FloatWindowManager manager = FloatWindowManager.getInstance();
                boolean iconShow = manager.isIconShowing();
                boolean scoreFlag = manager.canShowMsg();

                String eventType = "msg_failed";
                // Counts as success only for ret 0 with a non-empty item list. Ret 0 with no items
                // is reported as msg_failed.
                if (result.ret == 0 && !result.msgItems.isEmpty()) {
                    eventType = "msg_succ";
                }

                Map params = new HashMap();
                params.put("event_type", eventType);
                params.put("icon_is_show", String.valueOf(iconShow));
                params.put("need_confirm_close", String.valueOf(FloatWindowManager.needConfirmClose()));
                // Codes in order of precedence: 0 icon showing, 1 icon switch off, 2 messages
                // allowed, 3 manager not ready, 4 hidden by user, 5 hidden by config, 6 otherwise.
                // For example, icon hidden, switch on, messages not allowed, ready, not hidden by
                // user but hidden by config gives 5.
                String iconState = iconShow ? "0" :
                        (ConfigSwitch.getBoolean("YSDK_ICON_SWITCH", true) ? ((scoreFlag ? "2" :
                                (manager.isReady()
                                        ? (manager.isHiddenByUser() ? "4"
                                        : (manager.isHiddenByConfig() ? "5" : "6")) : "3")))
                                : "1");
                params.put("icon_state", iconState);

                params.put("req_retry_count", String.valueOf(retryCount + 1));
                params.put("tips_request", String.valueOf(result.yydScoreMsgState));
                Logger.debug("DataSourceAfterPay", "report param:" + params);
                UserLoginRet ret = UserLoginManager.getInstance().getLoginRet();
                ErrorReporter.reportEvent("YSDK_MSG_PUSH_RESPONSE", ret.ret, "",
                        ret.platform, ret.open_id, params, System.currentTimeMillis(),
                        true, LoginEventType.Default, "");
            }
        }, 1000);

    }


    final void requestMsgs(String tag, String resultCode) {
        UserLoginRet ret = UserLoginManager.getInstance().getLoginRet();
        // Guest logins send the pay token as the user token; every other platform sends the access
        // token.
        String userToken = ePlatform.Guest.val() == ret.platform ? ret.getPayToken() : ret.getAccessToken();
        MsgRequest.Scene type = MsgRequest.Scene.afterpay;
        // Only the exact tag afterPayFailed selects the failure scene; a null, empty or other tag
        // stays afterpay.
        if (!TextUtils.isEmpty(tag)) {
            if (tag.equals("afterPayFailed")) {
                type = MsgRequest.Scene.afterpayFailed;
            }
        }
        Logger.debug("DataSourceAfterPay", "requestMsgs platform:" + ret.platform + ", scene:" + type);
        MsgRequest request = new MsgRequest(type, ePlatform.getEnum(ret.platform),
                ret.open_id, userToken, "", new MsgResponseCallback(PayMsgReceiver.this, tag, resultCode));
        request.setPayErrorCode(resultCode);
        RequestDispatcher.getInstance().dispatch(request);
        // The afterpay scene name is recorded whichever scene was requested.
        MsgSceneRecorder.record(MsgRequest.Scene.afterpay.name());
    }


    /**
     * Both actions go to this same receiver, and onReceive tells them apart by action.
     */
    protected void registerReceivers() {
        Logger.debug("DataSourceAfterPay", "registerInnerAfterPayBroadcast");
        IntentFilter intentFilter = new IntentFilter("com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY");
        LocalBroadcastHelper.getInstance(SdkContext.getInstance().getContext()).registerReceiver(this, intentFilter);

        IntentFilter filter = new IntentFilter("com.tencent.ysdk.YSDK_H5_PAY_ACTION_RECEIVER");
        LocalBroadcastHelper.getInstance(SdkContext.getInstance().getContext()).registerReceiver(this, filter);
    }

    public void sendPendingMsgs() {
        Iterator iter = pendingMsgs.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            MsgItem value = (MsgItem) entry.getValue();
            // Delivery does not remove entries; the map changes only when the next successful
            // response replaces it.
            dataSource.listener.onMessage(value);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Resetting here lets each pay event pass the callback's retryCount < 1 check again.
        this.retryCount = 0;

        String tag = intent.getStringExtra("pay_scene");
        String resultCode = intent.getStringExtra("pay_errorcode");
        // An H5 broadcast triggers a request only for the success type, scheduled 2 s later with
        // empty scene and code, which gives the afterpay scene. Other actions pass pay_scene and
        // pay_errorcode through unchanged.
        if ("com.tencent.ysdk.YSDK_H5_PAY_ACTION_RECEIVER".equals(intent.getAction())) {
            String result = intent.getStringExtra("YSDK_H5_PAY_JSB_TYPE");
            // The H5 intent is expected to carry YSDK_H5_PAY_JSB_TYPE; any type value other than
            // the success type sends no request.
            if (result.equals("com.tencent.ysdk.YSDK_H5_PAY_SUCC_TYPE")) {
                TaskExecutor.getInstance().schedule(new Runnable() {
                    @Override
                    public void run() {
                        requestMsgs("", "");
                    }
                }, 2);
            }
        } else {
            this.requestMsgs(tag, resultCode);
        }
    }


}
