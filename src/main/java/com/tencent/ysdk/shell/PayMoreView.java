/*
 * Builds a popup shown after payment. params.getType() picks its look: type 1 shows a coupon block
 * with a claim button, and type 2 shows an icon loaded from a URL with a button that jumps to a
 * tab. The constructor inflates a portrait or landscape layout, binds and fills the views, starts
 * an optional auto-close countdown and reports the show. The close icon, the countdown reaching
 * zero and the icon button all end in hidePopWindow, which stops the timer before PopWindowManager
 * dismisses the window. For a coupon the confirm button works in two stages: it claims first, and
 * once its text has changed it closes everything.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.SdkContext;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 充值后弹窗
 */
public class PayMoreView extends RelativeLayout implements View.OnClickListener {
    // 弹窗参数
    private final PayPopParams params;
    // 上次点击时间
    private long lastClickTime;
    // 一些控件
    private ImageView closeView;
    private Button confirmButton;
    private TextView titleView;
    private TextView subTitleView;
    private TextView valueView;
    private TextView thresholdView;
    private ImageView iconView;
    private RelativeLayout couponLayout;
    /**
     * Only the landscape layout sets this view, so it stays null in portrait, and bindViews checks
     * it before use.
     */
    private View backgroundView;
    // ui 关闭时间
    private int countdown = 15;
    // 计时器
    private Timer timer = null;

    /**
     * 构造
     *
     * @param context 上下文
     * @param params  弹窗参数
     */
    public PayMoreView(Context context, PayPopParams params) {
        super(context);
        this.params = params;
        // Inflation must come before bindViews, which looks up child views by id inside the
        // inflated layout.
        inflateLayout(context);
        bindViews();
        // 开启倒计时
        startCountdown();
        // The button show is reported again after a coupon is claimed, once params is marked as
        // received.
        PayReporter.reportShow(params);
        PayReporter.reportButtonShow(params);
    }

    /**
     * 判断横竖屏，并且添加布局
     *
     * @param context 应用上下文
     */
    private void inflateLayout(Context context) {
        // Orientation is read from the SDK-wide context, not the passed one. A value of 1 selects
        // the vertical layout. Any other value selects the landscape layout, which also has a
        // background view.
        int type = DeviceUtils.getOrientation(SdkContext.getInstance().getContext());
        LayoutInflater li = LayoutInflater.from(context);
        if (type == 1) {
            li.inflate(ResourceUtil.getLayoutId("com_tencent_ysdk_pay_pop_window_vertical"), this);
        } else {
            li.inflate(ResourceUtil.getLayoutId("com_tencent_ysdk_pay_pop_window"), this);
            backgroundView = findViewById(ResourceUtil.getId("com_tencent_ysdk_pay_pop_window_background"));
        }
    }

    /**
     * 显示提示
     *
     * @param msg 提示内容
     */
    private void showToast(final String msg) {
        // Posting to the main thread lets callers on other threads, such as receiveCoupon's
        // response callback, show a toast.
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SdkContext.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 隐藏弹窗
     */
    private void hidePopWindow() {
        Logger.info("YSDKPayMoreView", "hidePopWindow");
        // Cancelling first stops further countdown ticks, so the timer does not start another
        // dismiss.
        cancelTimer();
        PopWindowManager.getInstance().dismiss();
    }

    /**
     * 启动计时器
     */
    private void startCountdown() {
        if (params.isCountdownEnabled()) {
            // A non-positive configured value falls back to 10 seconds and replaces the field's
            // initial 15. For example, getCountdownSeconds() of 0 gives 10 ticks, one per second
            // after a 1 s delay, so the window hides about 10 s after construction. When the
            // countdown is disabled no timer exists, and the popup stays until a click closes it.
            countdown = (params.getCountdownSeconds() <= 0) ? 10 : params.getCountdownSeconds();
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // This runs on the Timer's own thread. With countdown at 3, the ticks give 2,
                    // 1 and 0, and the third tick hides the window.
                    countdown--;
                    if (countdown <= 0) {
                        hidePopWindow();
                    }
                }
            }, 1000L, 1000L);
        }
    }

    /**
     * 初始化控件
     */
    private void bindViews() {
        closeView = (ImageView) findViewById(ResourceUtil.getId("com_tencent_ysdk_pay_pop_window_close"));
        confirmButton = (Button) findViewById(ResourceUtil.getId("com_tencent_ysdk_pay_pop_window_button"));
        titleView = (TextView) findViewById(ResourceUtil.getId("com_tencent_ysdk_pay_pop_window_title"));
        subTitleView = (TextView) findViewById(ResourceUtil.getId("com_tencent_ysdk_pay_pop_window_sub_title"));
        valueView = (TextView) findViewById(ResourceUtil.getId("com_tencent_ysdk_pay_pop_window_value"));
        thresholdView = (TextView) findViewById(ResourceUtil.getId("com_tencent_ysdk_pay_pop_window_threshold"));
        iconView = (ImageView) findViewById(ResourceUtil.getId("com_tencent_ysdk_pay_pop_window_icon"));
        couponLayout = (RelativeLayout) findViewById(ResourceUtil.getId("com_tencent_ysdk_pay_pop_window_coupon"));
        closeView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        titleView.setText(params.getTitle());
        confirmButton.setText(params.getButtonText());

        // Type 1 is the coupon layout and type 2 the icon layout. Any other type leaves both
        // blocks as the layout inflated them.
        switch (params.getType()) {
            case 1: // 优惠劵
                iconView.setVisibility(GONE);
                couponLayout.setVisibility(VISIBLE);
                if (backgroundView != null) {
                    backgroundView.setVisibility(VISIBLE);
                }
                subTitleView.setText(params.getSubTitle());
                valueView.setText(params.getValue());
                thresholdView.setText(params.getThreshold());
                break;
            case 2: // 图标
                iconView.setVisibility(VISIBLE);
                couponLayout.setVisibility(GONE);
                if (backgroundView != null) {
                    backgroundView.setVisibility(GONE);
                }
                // When the URL is null or empty, no download starts and the icon keeps its layout
                // default.
                final String imageUrl = params.getIconUrl();
                if (!TextUtils.isEmpty(imageUrl)) {
                    // 加载图片
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // The download runs on the executor, and the bitmap is set on the main
                            // thread because views may only be touched there. A failed download
                            // leaves the icon unchanged.
                            ViewUtils.downloadBitmap(imageUrl, new ViewUtils.BitmapCallback() {
                                @Override
                                public void onSuccess(final Bitmap bitmap) {
                                    TaskExecutor.getInstance().runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            iconView.setImageBitmap(bitmap);
                                        }
                                    });
                                }

                                @Override
                                public void onFailure() {
                                }
                            });
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * 打开指定tab页
     */
    private void jumpToTab() {
        // Without a jump URL the click only closes the popup. The tab_id query parameter is passed
        // along with the full URL, and tabId is null when the URL has none.
        if (TextUtils.isEmpty(params.getJumpUrl())) {
            return;
        }
        Uri uri = Uri.parse(params.getJumpUrl());
        String tabId = uri.getQueryParameter("tab_id");
        FloatWindowManager.getInstance().clickMenu(tabId, params.getJumpUrl());
    }

    /**
     * 领取充值后优惠劵
     */
    private void receiveCoupon() {
        // On ret 0 the claim succeeded. Any other ret shows the server's msg as the toast.
        final int popupConfId = params.getPopupConfId();
        PayPageCouponRequest request = new PayPageCouponRequest(popupConfId, new ResponseCallback<PayPageCouponResponse>() {
            @Override
            public void onResponse(PayPageCouponResponse response) {
                final String msg;
                final String message = response.msg;
                if (response.ret == 0) { // 领取优惠劵请求发送成功
                    msg = "领取宝券成功!";
                    // Marking params as received and swapping the button to the received text is
                    // what sends the next confirm click into the close-all branch of onClick.
                    TaskExecutor.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            params.setReceived(true);
                            PayReporter.reportButtonShow(params);
                            if (confirmButton != null) {
                                confirmButton.setText(params.getReceivedButtonText());
                            }
                        }
                    });
                } else {
                    msg = message;
                }
                showToast(msg);
            }
        });
        RequestDispatcher.getInstance().dispatch(request);
    }

    /**
     * 标记已读
     */
    private void markMessageRead() {
        String messageIdSer = params.getMessageId();
        if (TextUtils.isEmpty(messageIdSer)) {
            return;
        }
        // The id's digest joins the read ids under message_id_set_key, each with a trailing comma.
        String originMessageIdSet = (String) KeyValueStore.get("message_id_set_key", "");
        // Nothing removes duplicates, so an id that is closed twice is appended twice.
        KeyValueStore.put("message_id_set_key", originMessageIdSet + Md5Util.md5(messageIdSer) + ",");
    }

    /**
     * 取消timer
     */
    public void cancelTimer() {
        // Nulling the field lets cancelTimer be called repeatedly, by hidePopWindow and by the
        // coupon close path.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 控件的点击事件
     *
     * @param v 点的哪个控件
     */
    @Override
    public void onClick(View v) {
        // Only the close icon marks the message read. The confirm paths and the countdown do not.
        if (v == closeView) {
            Logger.debug("YSDKPayMoreView", "on click close");
            PayReporter.reportCloseClick(params);
            markMessageRead();
            hidePopWindow();
        } else if (v == confirmButton) {
            // Clicks within 2000 ms of the last accepted one are dropped. For example, with
            // lastClickTime at 10000, a click at 11500 is ignored, while one at 12000 runs and
            // becomes the new lastClickTime.
            if (System.currentTimeMillis() - lastClickTime < 2000) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            Logger.debug("YSDKPayMoreView", "on click confirmBtn");
            PayReporter.reportConfirmClick(params);
            switch (params.getType()) {
                case 1: // 优惠劵
                    // The button text tells the two stages apart. While it still equals
                    // getButtonText(), the click claims the coupon. After receiveCoupon swaps in
                    // the received text, the click closes both popups, the payment pages and the
                    // float window pages. If the received text equals the button text, every click
                    // claims again.
                    if (confirmButton.getText().toString().trim().equals(params.getButtonText())) {
                        receiveCoupon();
                    } else {
                        cancelTimer();
                        // 关闭两个弹窗
                        PopWindowManager.getInstance().dismissAll();
                        // 关闭所有的midas相关的页面
                        APMidasPayAPI.closeAll();
                        FloatWindowManager.getInstance().closeAllPages();
                        showToast("优惠已到账，充值更高金额享优惠~");
                    }
                    break;
                case 2: // 图标
                    hidePopWindow();
                    jumpToTab();
                    break;
                default:
                    break;
            }
        }
    }
}
