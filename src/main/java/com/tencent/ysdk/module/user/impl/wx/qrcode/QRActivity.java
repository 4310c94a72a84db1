/*
 * onCreate shows the layout and sends the first query with no uuid. Each good answer keeps the
 * first uuid and shows the decoded QR image, then either schedules the next query on the
 * main-thread handler or, once a code arrives, hands it to WXApiHolder and finishes. onDestroy
 * drops any pending query.
 */
package com.tencent.ysdk.module.user.impl.wx.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity;
import com.tencent.ysdk.shell.JsonObjectWrapper;
import com.tencent.ysdk.shell.JsonRequest;
import com.tencent.ysdk.shell.QueryRequest;
import com.tencent.ysdk.shell.RequestDispatcher;
import com.tencent.ysdk.shell.ResourceUtil;
import com.tencent.ysdk.shell.ResponseCallback;
import com.tencent.ysdk.shell.UrlEncoder;
import com.tencent.ysdk.shell.WXApiHolder;
import com.tencent.ysdk.shell.WXLoginRet;

/**
 * WX login without the WX app: shows the QR code the backend issues for this login, for the user
 * to scan with WX on another device, and asks every two seconds whether that was done. The code
 * WX then gave is logged in with, as a WX record handed to the WX login; closing cancels the login.
 */
public class QRActivity extends Activity implements ResponseCallback<JsonRequest.Response> {
    /**
     * Counted from each answer rather than at a fixed rate, so a slow answer delays the next query
     * and queries never overlap.
     */
    private static final long POLL_MILLIS = 2000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageView image;
    private TextView tips;
    /**
     * Null until the first successful answer; after that it ties every query to the same QR code.
     */
    private String uuid;

    public static void enterActivity(Activity activity) {
        activity.startActivity(new Intent(activity, QRActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId("com_tencent_ysdk_wx_qrcode"));
        image = findViewById(ResourceUtil.getId("com_tencent_ysdk_wx_qrcode_image"));
        tips = findViewById(ResourceUtil.getId("com_tencent_ysdk_wx_qrcode_tips"));
        findViewById(ResourceUtil.getId("com_tencent_ysdk_wx_qrcode_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user gave up: answered as the WX app answers a cancelled login (-2).
                startActivity(YSDKWXEntryActivity.toGame(QRActivity.this, "onResp", "YSDKAuthLogin", -2, "", ""));
                finish();
            }
        });
        ask();
    }

    private void ask() {
        // Without an id, a new QR code for a WX login; with one, whether it was scanned, then with WX's code.
        RequestDispatcher.getInstance().dispatch(new QueryRequest<>("/auth/wx_qrcode", "uuid=" + UrlEncoder.encode(uuid),
                ePlatform.WX, "", new JsonRequest.Response(), this));
    }

    /** The backend's answer: the QR code at first, then whether it was scanned. */
    @Override
    public void onResponse(JsonRequest.Response response) {
        // An answer that arrives after the screen closes is dropped, so it neither touches the
        // views nor schedules another query.
        if (isFinishing()) {
            return;
        }
        JsonObjectWrapper answer = response.json;
        // A failed answer shows the tip and schedules no further query.
        if (response.ret != 0) {
            tips.setText("二维码获取失败，请关闭后重试");
            return;
        }
        // Only the first answer sets the image; later answers for the same uuid only report
        // progress.
        if (uuid == null) {
            uuid = answer.optString("uuid");
            // The image arrives Base64-encoded in "qrcode"; decodeByteArray returns null for bytes
            // it can't read, which leaves the view empty.
            byte[] png = Base64.decode(answer.optString("qrcode"), Base64.DEFAULT);
            image.setImageBitmap(BitmapFactory.decodeByteArray(png, 0, png.length));
        }
        String code = answer.optString("code");
        // No code yet, so the next query is posted after POLL_MILLIS through the handler, where
        // onDestroy can cancel it.
        if (code.isEmpty()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ask();
                }
            }, POLL_MILLIS);
            return;
        }
        // Only the code is set on the record, and the WX login takes it from there.
        WXLoginRet record = new WXLoginRet();
        record.code = code;
        WXApiHolder.getInstance().handleLoginRet(record);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removes the pending query so that a closed screen stops polling the backend.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
