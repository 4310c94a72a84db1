/*
 * Parses a message-box reply into its message items, the pay item, the score state and a toast
 * config, then decides which popup or toast to show. handleResponse keeps the raw text and lets
 * parseCommon set ret. Only when ret is 0 does it run the four parsers. The icon-tips parser
 * branches on the business id to the pay popup, the credit toast or a generic toast, each posted
 * with a delay on TaskExecutor. A tap on the credit toast sends a MemberRequest whose callback
 * reports through MsgReporter and may show a result toast or refresh the floating window. scene,
 * toastConfig, creditStatus and messageContent are shared by these steps, so setScene must come
 * before handleResponse.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.SdkContext;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Message-box response. Lists, pay data, icon tips and score state are parsed only when the common
 * ret is 0.
 */
public class MsgBoxResponse extends BaseResponse
{
	/**
	 * Keyed by message id and filled by parseMsgList, so it stays empty when ret is non-zero or
	 * the data key is missing.
	 */
	public HashMap msgItems;
	public boolean payEnabled;
	public MsgItem payMsgItem;
	/**
	 * Read from ext_map's yyd_score_msg_state; it is 0 when that key is absent or does not parse.
	 */
	public int yydScoreMsgState;
	/**
	 * Holds the whole reply as text, set by handleResponse.
	 */
	private String rawMsgList;
	/**
	 * Read from the first data_v2 entry; it picks the tap action and decides whether the
	 * pay-return toast appears.
	 */
	public int creditStatus;
	public String messageContent;
	/**
	 * Compared against Scene names. The constructor sets it to empty, which matches no scene, so
	 * the scene-gated steps do nothing until setScene runs.
	 */
	String scene;
	/**
	 * Null until parseToastConfig runs; replaced on each parse and handed to FloatWindowManager.
	 */
	ToastConfig toastConfig;

	/**
	 * Builds a fresh toast config from one data_v2 entry, giving each field a default when its key
	 * is absent.
	 */
	private void parseToastConfig(JSONObject data)
	{
		toastConfig = new ToastConfig();
		// Absent fields fall back to type 1, a 5 s countdown and restore time 10.
		toastConfig.setToastType(data.optInt("toast_type", 1));
		toastConfig.setButtonText(data.optString("button_text", "\u53BB\u9886\u53D6"));
		toastConfig.setToastText(data.optString("toast_text", ""));
		toastConfig.setHighlightText(data.optString("toast_text_highlight_text", ""));
		toastConfig.setHighlightColor(data.optString("toast_text_highlight_color", "#FFDD20"));
		toastConfig.setUnfoldIconImage(data.optString("unfold_icon_image", ""));
		toastConfig.setJumpUrl(data.optString("jump_url", ""));
		// Missing or 1 means collapsed. Any other value means expanded.
		int isCollapse = data.optInt("is_toast_collapsed", 1);
		toastConfig.setCollapsed(isCollapse == 1);
		toastConfig.setCountdownSeconds(data.optInt("countdown_seconds", 5));
		toastConfig.setCollapseIconImage(data.optString("collapse_icon_image", ""));
		toastConfig.setCollapseJumpUrl(data.optString("collapse_toast_jump_url", ""));
		toastConfig.setRestoreDefaultTime(data.optInt("restore_default_time", 10));
		toastConfig.setMessageId(data.optString("message_id", ""));
		// messageContent is also kept on the response because handlePayReturn reports it.
		messageContent = data.optString("message_content", "");
		toastConfig.setMessageContent(messageContent);
		toastConfig.setBusinessId(data.optInt("bussiness_id", 0));
		// The scene must be set before the response is parsed, or the toast gets the scene value
		// current at parse time.
		toastConfig.setScene(getScene());
	}

	/**
	 * Reads the read-message store as one comma-joined string and splits it into a set; a null or
	 * empty value gives an empty set.
	 */
	private Set getReadMessageIds()
	{
		String strStore = (String)KeyValueStore.get("message_id_set_key", "");
		if(strStore != null && !strStore.isEmpty())
		{
			// The store keeps ids each followed by a comma, and the last character is always
			// dropped. For example, "a,b," becomes "a,b", which gives {a, b}.
			String messageIds = strStore.substring(0, strStore.length() - 1);
			// parseIconTips matches these entries against Md5Util.md5 of a message id.
			return new HashSet(Arrays.asList(messageIds.split(",")));
		} else
		{
			return new HashSet();
		}
	}

	/**
	 * Runs from a credit-toast tap, where enable is true only when creditStatus is 2. The request
	 * goes out through RequestDispatcher, and the callback handles the toast, the report and the
	 * refresh.
	 */
	private void requestMemberOperation(boolean enable)
	{
		// Enable sends operation 3, disable sends 1. On success the result code is 6 or 5. On
		// failure it is 8 or 7, reported with reason 2 or 3.
		MemberRequest memberRequest = new MemberRequest(enable ? 3 : 1, false, scene, new ResponseCallback()
		{
			public void handleMemberResponse(MemberResponse response)
			{
				int retCode = response.ret;
				if(retCode == 0)
				{
					int errorCode = enable ? 6 : 5;
					showPayResultToast(toastConfig.getMessageContent(), toastConfig.getHighlightText(), errorCode);
					// A success is reported with its result code and reason 1.
					MsgReporter.report(true, String.valueOf(errorCode), String.valueOf(1), scene);
				} else
				{
					int errorCode = enable ? 8 : 7;
					showPayResultToast(toastConfig.getMessageContent(), toastConfig.getHighlightText(), errorCode);
					MsgReporter.report(false, String.valueOf(errorCode), String.valueOf(enable ? 2 : 3), scene);
				}
				// Runs after success and failure alike, but only acts in the login scene.
				refreshAfterLogin();
			}

			@Override
			public void onResponse(Object obj)
			{
				handleMemberResponse((MemberResponse)obj);
			}

		});
		RequestDispatcher.getInstance().dispatch(memberRequest);
	}

	/**
	 * In this class it is called only from the member operation callback, with content and
	 * highlight taken from the parsed toast; the flag picks the title text.
	 */
	final void showPayResultToast(String content, String highlightText, int resultFlag)
	{
		// Only the paying scene shows a result toast.
		if(!scene.equals(MsgRequest.Scene.paying.name()))
			return;
		// This local config shadows the field, so the parsed toast is left untouched.
		final ToastConfig toastConfig = new ToastConfig();
		toastConfig.setToastType(2);
		toastConfig.setMessageContent(content);
		toastConfig.setCountdownSeconds(3);
		toastConfig.setHighlightText(highlightText);
		toastConfig.setCollapsed(false);
		toastConfig.setBusinessId(9);
		// Flags 5 to 8 match the codes set in requestMemberOperation. Any other flag leaves the
		// text unset.
		switch(resultFlag)
		{
		case 5:
			String strTitle = "\u4F1A\u5458\u6FC0\u6D3B\u6210\u529F \u652F\u4ED8\u4EAB\u8FD4\u79EF\u5206";
			toastConfig.setToastText(strTitle);
			toastConfig.setHighlightText("\u652F\u4ED8\u4EAB\u8FD4\u79EF\u5206");
			break;

		case 6:
			strTitle = "\u6388\u6743\u6210\u529F \u652F\u4ED8\u4EAB\u8FD4\u79EF\u5206";
			toastConfig.setToastText(strTitle);
			toastConfig.setHighlightText("\u652F\u4ED8\u4EAB\u8FD4\u79EF\u5206");
			break;

		case 7:
			strTitle = "\u4F1A\u5458\u6FC0\u6D3B\u5931\u8D25 \u8BF7\u7A0D\u540E\u5C1D\u8BD5";
			toastConfig.setToastText(strTitle);
			break;

		case 8:
			strTitle = "\u4F1A\u5458\u6388\u6743\u5931\u8D25 \u8BF7\u7A0D\u540E\u5C1D\u8BD5";
			toastConfig.setToastText(strTitle);
			break;

		default:
			break;
		}
		// The activity is checked before the delay, and the posted task sets the toast without
		// checking it again.
		Activity activity = SdkContext.getInstance().getCurrentActivity();
		// Shown only while the Midas pay proxy activity is current and not finishing, matched by
		// class name, 1000 ms later. The listener is cleared, so taps on this toast do nothing.
		if(activity != null && "com.tencent.midas.proxyactivity.APMidasPayProxyActivity".equals(activity.getClass().getName()) && !activity.isFinishing())
			TaskExecutor.getInstance().postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					FloatWindowManager.getInstance().setToast(toastConfig);
					FloatWindowManager.getInstance().setToastListener(null);
				}

			}, 1000);
	}

	/**
	 * Copies one message JSON into a new MsgItem, turning absent keys into empty strings or zero.
	 * The close action is attached only when action_after_close is an object, and its type and
	 * text only when those keys exist.
	 */
	private MsgItem parseMsgItem(JSONObject json)
	{
		MsgItem msg = new MsgItem();
		msg.setBgPicUrl(json.optString("bg_pic_url", ""));
		msg.setH5Url(json.optString("h5_url", ""));
		msg.setMessageId(json.optString("message_id", ""));
		msg.setMessageType(json.optInt("message_type", 0));
		msg.setPushButtonText(json.optString("push_button_text", ""));
		msg.setPushButtonUrl(json.optString("push_button_url", ""));
		msg.setShowDelaySec(json.optInt("show_delay_sec", 0));
		msg.setShowAfterSec(json.optLong("show_after_sec", 0L));
		msg.setShowFrequency(json.optInt("show_frequency", 0));
		msg.setEndTime(json.optLong("end_time", 0L));
		msg.setShowType(json.optInt("show_type", 0));
		msg.setText(json.optString("text", ""));
		msg.setTitle(json.optString("title", ""));
		msg.setBussinessId(json.optString("bussiness_id", ""));
		msg.setDuration(json.optLong("duration_time", 0L));
		if(json.has("action_after_close"))
		{
			JSONObject action = json.optJSONObject("action_after_close");
			if(action != null)
			{
				MsgItem.MsgAction action_after_close = new MsgItem.MsgAction();
				if(action.has("type"))
					action_after_close.setActionType(action.optInt("type"));
				if(action.has("text"))
					action_after_close.setText(action.optString("text"));
				msg.setMsgAction(action_after_close);
			}
		}
		return msg;
	}

	/**
	 * Fills msgItems from the data key. Returns true once the array has been fully walked, and
	 * false when the key is missing or the text is not a JSON array.
	 */
	private boolean parseMsgList(JsonObjectWrapper data)
	{
		if(data.has("data")){
			try{
				// "data" holds a JSON array as a string. Non-object entries are skipped. A
				// duplicate message id overwrites the earlier item. If parsing fails midway, items
				// already added stay in the map.
				JSONArray array = new JSONArray(data.optString("data"));
				int length = array.length();
				for(int i = 0; i < length; i++)
				{
					JSONObject item = array.optJSONObject(i);
					if(item != null)
					{
						MsgItem message = parseMsgItem(item);
						// An item without message_id is stored under the empty string, so of
						// several such items only the last remains.
						msgItems.put(message.getMessageId(), message);
					}
				}
			} catch(Exception e){
				Logger.info("YSDK MSGBOX", "parseJsonArray false");
				return false;
			}
			return true;
		} else {
			Logger.info("YSDK MSGBOX", data.toString());
			return false;
		}
	}

	/**
	 * Reads pay_data, which holds a JSON object as text, and uses it both for the enable flag and
	 * as the pay MsgItem. Returns false when the key is absent or the text does not parse.
	 */
	private boolean parsePayData(JsonObjectWrapper data)
	{
		if(data.opt("pay_data") != null){
			try{
				JSONObject itemJson = new JSONObject(data.optString("pay_data", ""));
				// Only the string "1" enables pay. If pay_data is absent, payEnabled keeps its
				// default of true.
				payEnabled = itemJson.optString("pay_enable", "0").equals("1");
				// The same object is also parsed as a message, so its message fields sit beside
				// pay_enable.
				payMsgItem = parseMsgItem(itemJson);
			}catch (Exception e){
				Logger.info("YSDK MSGBOX", data.toString() + "Error:" + e.getMessage());
				return false;
			}
			return true;
		} else {
			Logger.info("YSDK MSGBOX", data.toString());
			return false;
		}
	}

	/**
	 * Called after every member operation response; outside the login scene it does nothing.
	 */
	final void refreshAfterLogin()
	{
		if(scene.equals(MsgRequest.Scene.login.name()))
		{
			TaskExecutor.getInstance().execute(new Runnable()
			{
				@Override
				public void run()
				{
					FloatWindowManager.getInstance().refresh();
				}
			});
		}
	}

	/**
	 * Runs when a credit-toast tap sees status 4. The request is built with operation 1, the same
	 * as the disable path, and it only reports the outcome; no toast is shown.
	 */
	private void queryMemberStatus()
	{
		// Slot 0 holds the open-vip result and slot 1 marks completion. Slot 1 is also set when
		// the info fails to parse.
		final boolean[] resultArray = new boolean[2];
		MemberRequest queryRequest = new MemberRequest(1, false, scene, new ResponseCallback()
		{
			public void handleMemberResponse(MemberResponse response) {
				int resultFlag;
				int result = response.ret;
				String msg = "";
				if(result == 0){
					// info is JSON text whose outer braces are replaced below.
					JSONObject data = response.getData();
					msg = data.optString("info");
					JSONObject info;
					String openVipFlag;
					String iVipPayFlag;
					try {
						String infoHead = "{\"tgpaylogintype\":0, \"tgpayqqtype\":0,";
						String infoTail = "}";
						// The first and last characters of info are stripped and two tgpay fields
						// are prepended. For example, {"A":1} becomes {"tgpaylogintype":0,
						// "tgpayqqtype":0,"A":1}.
						msg = infoHead + msg.substring(1, msg.length() - 1) + infoTail;
						info = new JSONObject(msg);
						openVipFlag = info.optString("OpenVipFlag");
						iVipPayFlag = info.optString("IVipPayFlag");
					} catch (Exception e) {
						resultArray[1] = true;
						// A parse failure returns before anything is reported.
						return;
					}
					// Counts as open-vip when OpenVipFlag is "0" or IVipPayFlag is not "1".
					// resultFlag is 1 for open, 2 for not open and 3 for a failed request.
					boolean openVip = openVipFlag.equals("0") || (!iVipPayFlag.equals("1"));
					resultArray[0] = openVip;
					resultFlag = openVip ? 1 : 2;
				} else {
					resultFlag = 3;
				}
				// Credit status 3 maps to 0, 2 maps to 2, and every other status maps to 1.
				int batchlogId = 1;
				if(creditStatus == 3){
					batchlogId = 0;
				} else if(creditStatus == 2){
					batchlogId = 2;
				}
				// info is the rebuilt text on success and empty otherwise, and open is 0 only for
				// result 2. For example, a failed request gives result 3, open 1 and an empty
				// info.
				MsgReporter.reportMemberQuery(true, batchlogId, resultFlag, msg, resultFlag == 2 ? 0 : 1, scene);
				resultArray[1] = true;
			}
			@Override
			public void onResponse(Object objResult) {
				handleMemberResponse((MemberResponse)objResult);
			}
		});
		RequestDispatcher.getInstance().dispatch(queryRequest);
	}

	/**
	 * ext_map holds a JSON object as text, and only yyd_score_msg_state is read from it. Returns
	 * false when the key is missing or the text does not parse.
	 */
	private boolean parseScoreState(JsonObjectWrapper data)
	{
		if(data.opt("ext_map") != null){
			try{
				JSONObject itemJson = new JSONObject(data.optString("ext_map", ""));
				yydScoreMsgState = itemJson.optInt("yyd_score_msg_state", 0);
			}catch(Exception e){
				Logger.info("YSDK MSGBOX", data.toString() + "Error:" + e.getMessage());
				return false;
			}
			return true;
		} else {
			Logger.info("YSDK MSGBOX", data.toString());
			return false;
		}
	}

	private void parseResponse(JsonObjectWrapper data)
	{
		// The parsers run independently. Their results are ignored, so one failing does not stop
		// the rest.
		parseMsgList(data);
		parsePayData(data);
		parseIconTips(data);
		parseScoreState(data);
	}

	/**
	 * Hands the parsed toast to the floating window and installs the tap handler. It runs 1500 ms
	 * after a business 9 parse outside the paying scene, or from handlePayReturn in the paying
	 * scene.
	 */
	private void registerMsgListeners()
	{
		FloatWindowManager.getInstance().setToast(toastConfig);
		FloatWindowManager.getInstance().setToastListener(new FloatToastView.OnToastClickListener()
		{
			@Override
			public void onClick(int type)
			{
				switch(type)
				{
				// Only tap type 2 acts. Credit status 4 queries membership, 2 enables it, and any
				// other status sends the disable operation.
				case 2:
					if(creditStatus == 4)
						queryMemberStatus();
					else
						requestMemberOperation(creditStatus == 2);
					break;
				}
			}
		});
	}

	/**
	 * Reads data_v2, a JSON array kept as text, and acts on its first entry. Returns true once a
	 * branch is set up, and false when the key is missing, the array is empty or any step throws.
	 */
	private boolean parseIconTips(JsonObjectWrapper jsonObjectWrapper)
	{
		if(!jsonObjectWrapper.has("data_v2")){
			Logger.info("YSDK MSGBOX", jsonObjectWrapper.toString());
			return false;
		} else {
			try{
				JSONArray dataArray = new JSONArray(jsonObjectWrapper.optString("data_v2"));
				// An empty array returns false without building a toast. Only the first element is
				// used.
				if(dataArray.length() <= 0)
					return false;
				// getJSONObject throws when the first element is not an object, which lands in the
				// catch and returns false.
				JSONObject iconTips = dataArray.getJSONObject(0);
				Logger.debug("YSDK_RSP", (new StringBuilder()).append("iconTips:").append(iconTips).toString());
				int bussinessId = 0;
				if(iconTips != null)
				{
					// The toast config is parsed before the switch, so every branch below can read
					// it.
					parseToastConfig(iconTips);
					bussinessId = iconTips.optInt("bussiness_id", 0);
					// creditStatus defaults to 0, which the tap handler treats as the disable
					// case.
					creditStatus = iconTips.optInt("credit_status", 0);
				}
				// Business 10 shows the pay popup and 9 shows the credit toast. Every other
				// business shows the generic toast 2000 ms later.
				switch(bussinessId)
				{
				default:
					break;

				case 10:
					// The popup params are built from the same entry, separately from toastConfig.
					PayPopParams payPopParams = PayPopParams.parse(iconTips);
					PopWindowManager.getInstance().setParams(payPopParams);
					Set messageIds = getReadMessageIds();
					Logger.debug("YSDK_RSP", (new StringBuilder()).append("messageIds:").append(messageIds).toString());
					// The popup is skipped once the digest of its message id is in the read-id
					// store.
					if(messageIds.contains(Md5Util.md5(payPopParams.getMessageId())))
						return true;
					Activity activity = SdkContext.getInstance().getCurrentActivity();
					// The pay activity is checked at parse time. The delayed task reads the
					// current activity again when it runs.
					if(activity != null && "com.tencent.midas.proxyactivity.APMidasPayProxyActivity".equals(activity.getClass().getName()) && !activity.isFinishing())
						TaskExecutor.getInstance().postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								FloatWindowManager.getInstance().hide();
								FloatWindowManager.getInstance().setHidden(true);
								PopWindowManager.getInstance().show(SdkContext.getInstance().getCurrentActivity());
							}
						}, 2000);
					// Returns true whether or not the popup was posted.
					return true;

				case 9:
					// A countdown of zero or less, or a missing one, becomes 10 s for business 9.
					if(iconTips.optInt("countdown_seconds", 0) <= 0)
						toastConfig.setCountdownSeconds(10);
					// Type 3 is set after parsing, so it overrides any toast_type in the reply.
					toastConfig.setToastType(3);
					// The action button is hidden in the paying scene.
					toastConfig.setShowButton(!scene.equals(MsgRequest.Scene.paying.name()));
					if(MsgRequest.Scene.paying.name().equals(scene)){
						// In the paying scene the tap listener is installed only through
						// handlePayReturn, so credit statuses other than 2, 3 and 4 show nothing.
						handlePayReturn();
					} else {
						TaskExecutor.getInstance().postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								registerMsgListeners();
							}
						}, 1500);
					}
					return true;
				}
				// Every other business id, including 0 when the key is missing, reaches here with
				// the parsed config unchanged.
				FloatWindowManager.getInstance().setToast(toastConfig);
				TaskExecutor.getInstance().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						FloatWindowManager.getInstance().showToast();
					}
				}, 2000);
			} catch(Exception e){
				Logger.info("YSDK MSGBOX", "parseJsonArray false");
				return false;
			}
			return true;
		}
	}

	/**
	 * Runs for business 9 in the paying scene; it reports the credit status before posting the
	 * toast.
	 */
	private void handlePayReturn()
	{
		final int creditStatus = this.creditStatus;
		// Only credit statuses 2, 3 and 4 report and show the toast.
		if(creditStatus == 4 || creditStatus == 3 || creditStatus == 2){
			// messageContent is sent as the result and the status as the reason, so status 3 gives
			// reason "3".
			MsgReporter.report(true, messageContent, String.valueOf(creditStatus), scene);
			TaskExecutor.getInstance().postDelayed(new Runnable()
			{
				@Override
				public void run() {
					Activity activity = SdkContext.getInstance().getCurrentActivity();
					// Checked again after the 1500 ms delay, because the pay activity may have
					// closed by then.
					if(activity != null && "com.tencent.midas.proxyactivity.APMidasPayProxyActivity".equals(activity.getClass().getName()) && !activity.isFinishing()){
						FloatWindowManager.getInstance().hide();
						FloatWindowManager.getInstance().setHidden(true);
						// The tap handler then reads the creditStatus field, not this local copy.
						registerMsgListeners();
					}
				}
			}, 1500);
		}
	}

	/**
	 * toastConfig stays null here, and the empty scene matches no Scene name.
	 */
	public MsgBoxResponse()
	{
		super();
		msgItems = new HashMap();
		payEnabled = true;
		payMsgItem = null;
		yydScoreMsgState = 0;
		rawMsgList = "";
		creditStatus = 0;
		messageContent = "";
		scene = "";
	}

	public void setScene(String scene)
	{
		this.scene = scene;
	}

	public String getScene()
	{
		return scene;
	}

	@Override
	public void handleResponse(JsonObjectWrapper objMessageResponse)
	{
		// The raw text is kept even when ret is non-zero.
		rawMsgList = objMessageResponse.toString();
		Logger.debug("YSDK_RSP", (new StringBuilder()).append("GetMsgListResponse:").append(rawMsgList).toString());
		// parseCommon sets ret, which is checked next.
		super.parseCommon(objMessageResponse);
		if(ret == 0)
			parseResponse(objMessageResponse);
		else
			Logger.info("YSDK MSGBOX", objMessageResponse.toString());
	}

	/**
	 * Empty until handleResponse runs.
	 */
	public String getRawMsgList()
	{
		return rawMsgList;
	}
}
