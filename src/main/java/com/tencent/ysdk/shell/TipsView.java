/*
 * Shows a message-box tip, filled from a MsgItem, as a view attached to the window, and reports
 * its show, clicks, closes and on-screen time. setData copies the item's text and URLs, starts a
 * background download of the icon image, and then calls showTips. showTips picks a text-only or a
 * button layout depending on whether a push button URL is set, and may schedule an automatic
 * dismiss. Timers, the close button and the button click all remove the view through dismiss. It
 * returns true only on the call that actually removes the view, so each close is reported once.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ysdk.module.icon.IBubbleCommand;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.SdkContext;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

public class TipsView extends RelativeLayout implements View.OnClickListener {
	private LinearLayout container;
	private ImageView icon;
	private TextView content;
	private TextView contentCheck;
	private TextView checkButton;
	private ImageView closeButton;
	private String pushButtonUrl;
	private String bgPicUrl;
	private String messageId;
	private String businessId;
	private IBubbleCommand bubbleCommand;
	/**
	 * Set in showTips; dismiss subtracts it from the current time, e.g. shown at 10000 ms and
	 * removed at 13500 ms gives a reported duration of 3500.
	 */
	private long shownAtMillis;

	public TipsView(Context context) {
		super(context);
		// Any orientation other than portrait selects the landscape layout.
		boolean landscape = isLandscape(SdkContext.getInstance().getCurrentActivity());
		LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(landscape ? "com_tencent_ysdk_msgbox_tips_view_landscape" : "com_tencent_ysdk_msgbox_tips_view_portrait"), this);
		// bindViews must follow inflate because findViewById searches the inflated children, and
		// the listeners need the fields that bindViews fills.
		bindViews();
		bindClickListeners();
	}

	private void reportAction(int action) {
		StatReporter.reportResult(StatReporter.buildKey(this.pushButtonUrl, this.messageId, this.businessId), action, "4");
	}

	private void showTips(final MsgItem item) {
		// With no button URL the tip is text only and always auto-dismisses after the item's
		// delay, e.g. a delay of 3 gives 3000 ms.
		if (TextUtils.isEmpty(this.pushButtonUrl)) {
			this.content.setVisibility(View.VISIBLE);
			postDelayed(new Runnable() {
				public void run() {
					// False means the view was already removed, for example by the close button,
					// so this close is not reported a second time.
					if (TipsView.this.dismiss()) {
						TipsView.this.reportAction(4);
						TipsView.this.reportClick(1);
						EventReporter.reportTipsClose(TipsView.this.messageId, TipsView.this.businessId, 2);
					}
				}
			}, 1000L * item.getShowDelaySec());
		} else {
			this.icon.setVisibility(View.VISIBLE);
			this.checkButton.setVisibility(View.VISIBLE);
			this.closeButton.setVisibility(View.VISIBLE);
			this.contentCheck.setVisibility(View.VISIBLE);
			// Tips with a button only auto-dismiss for message type 5.
			if (item.getMessageType() == 5) {
				// The button layout takes its delay from RemoteConfig, not from the item.
				postDelayed(new Runnable() {
					public void run() {
						if (TipsView.this.dismiss()) {
							TipsView.this.reportAction(4);
							TipsView.this.reportClick(1);
							EventReporter.reportTipsClose(TipsView.this.messageId, TipsView.this.businessId, 2);
						}
					}
				}, 1000L * RemoteConfig.getInstance().getTipsDelaySec());
			}
		}
		this.shownAtMillis = System.currentTimeMillis();
		EventReporter.reportTipsShow(item.getMessageId(), item.getBussinessId());
	}

	private boolean isLandscape(Activity activity) {
		return DeviceUtils.getOrientation(activity) != Configuration.ORIENTATION_PORTRAIT;
	}

	private void bindClickListeners() {
		this.container.setOnClickListener(this);
		this.checkButton.setOnClickListener(this);
		this.closeButton.setOnClickListener(this);
	}

	private void bindViews() {
		this.container = ((LinearLayout) findViewById(ResourceUtil.getId("ysdk_msg_box_tips")));
		this.icon = ((ImageView) findViewById(ResourceUtil.getId("ysdk_msg_box_tips_icon")));
		this.content = ((TextView) findViewById(ResourceUtil.getId("ysdk_msg_box_tips_content")));
		this.contentCheck = ((TextView) findViewById(ResourceUtil.getId("ysdk_msg_box_tips_content_check")));
		this.checkButton = ((TextView) findViewById(ResourceUtil.getId("ysdk_msg_box_tips_check_button")));
		this.closeButton = ((ImageView) findViewById(ResourceUtil.getId("ysdk_msg_box_tips_close_button")));
	}

	private void handleButtonClick() {
		// The view is removed even when there is no URL to open.
		dismiss();
		if (StringUtils.isEmpty(this.pushButtonUrl)) {
			return;
		}
		// A URL that matches a float-window tab selects that tab instead; only opening the URL
		// reports action 1 and click type 2.
		int tabIndex = FloatWindowManager.getInstance().findTabIndex(this.pushButtonUrl);
		if (tabIndex != -1) {
			FloatWindowManager.getInstance().selectTab(tabIndex);
		} else {
			UrlLauncher.open(SdkContext.getInstance().getContext(), this.pushButtonUrl, 8);
			reportAction(1);
			reportClick(2);
		}
		EventReporter.reportTipsCheck(this.messageId, this.businessId);
	}

	public boolean dismiss() {
		if (getParent() != null) {
			((WindowManager) SdkContext.getInstance().getCurrentActivity().getSystemService(Context.WINDOW_SERVICE)).removeView(this);
			if (this.bubbleCommand != null) {
				this.bubbleCommand.execute();
			}
			// Elapsed milliseconds are cast to int for the report.
			int durationMillis = (int) (System.currentTimeMillis() - this.shownAtMillis);
			EventReporter.reportTipsDuration(this.messageId, this.businessId, durationMillis);
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		// A tap on the container counts as a button press only when a button URL exists; in
		// text-only mode it does nothing.
		if ((view == this.checkButton) || ((view == this.container) && (!StringUtils.isEmpty(this.pushButtonUrl)))) {
			handleButtonClick();
			return;
		}
		if (view == this.closeButton) {
			dismiss();
			// Reason 1 marks a user close; the timers report reason 2.
			EventReporter.reportTipsClose(this.messageId, this.businessId, 1);
		}
	}

	public void reportClick(int clickType) {
		HashMap params = new HashMap();
		params.put("click_type", String.valueOf(clickType));
		params.put("pushId", String.valueOf(this.messageId));
		StatReporter.report("YSDK_MsgBox_TIP_CLICK", 0, "tips click", params, false);
	}

	public void setData(final MsgItem item) {
		// Empty item fields leave the layout defaults, and pushButtonUrl stays unset, which
		// selects text-only mode in showTips.
		if (!StringUtils.isEmpty(item.getText())) {
			this.contentCheck.setText(item.getText());
			this.content.setText(item.getText());
		}
		if (!StringUtils.isEmpty(item.getPushButtonText())) {
			this.checkButton.setText(item.getPushButtonText());
		}
		if (!StringUtils.isEmpty(item.getPushButtonUrl())) {
			this.pushButtonUrl = item.getPushButtonUrl();
		}
		if (!StringUtils.isEmpty(item.getBgPicUrl())) {
			this.bgPicUrl = item.getBgPicUrl();
			// The image is fetched on its own thread and applied through icon.post on the UI
			// thread. A failure is only printed and the icon keeps its default, and cost is
			// reported only when decoding gives a bitmap.
			new Thread(new Runnable() {
				public void run() {
					try {
						URL url = new URL(TipsView.this.bgPicUrl);
						long startMillis = SystemClock.elapsedRealtime();
						InputStream input = url.openStream();
						final Bitmap bitmap = BitmapFactory.decodeStream(input);
						input.close();
						if (bitmap != null) {
							long endMillis = SystemClock.elapsedRealtime();
							StatReporter.reportCost(endMillis - startMillis, StatReporter.buildKey(TipsView.this.bgPicUrl, item.getMessageId(), item.getBussinessId()), "4");
							TipsView.this.icon.post(new Runnable() {
								public void run() {
									TipsView.this.icon.setImageBitmap(bitmap);
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		// showTips reports the show with the item's IDs. The fields set below are read later by
		// the timers, clicks and dismiss, which run only after this method returns.
		showTips(item);
		this.messageId = item.getMessageId();
		this.businessId = item.getBussinessId();
		this.bubbleCommand = item.getBubbleCommand();
	}
}
