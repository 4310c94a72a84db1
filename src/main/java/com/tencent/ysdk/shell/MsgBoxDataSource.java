/*
 * Fetches and pushes message-box items for the logged-in user and hands each one to one
 * MsgCallback. A login notice makes MsgBoxCache queue message 1 on the looper-1 handler, which
 * runs requestMessages. A successful answer fills pendingItems and sends message 2 to the looper-0
 * handler; updateFrequency then decrements counts, delivers the items and writes them back per
 * user. Pushed JSON takes a separate path: loadFromJson parses one item into MsgPushHandler, and
 * message 3 delivers it. The cache's two synchronized methods share shownItems across both
 * loopers.
 */
package com.tencent.ysdk.shell;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.SdkContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login triggers a fetch handled on looper 1, while parsed items reach the listener from looper
 * 0 messages.
 */
public class MsgBoxDataSource {

	/**
	 * Receives each item; in the paths shown here it is called on looper 0.
	 */
	public interface MsgCallback {
		public void onMessage(MsgItem item);
	}

	/**
	 * Holds the latest pushed item until message 3 delivers it.
	 */
	private MsgPushHandler pushParser;

	/**
	 * Bound to looper 0 and runs messages 2 and 3, so listener callbacks come from that looper.
	 */
	private Handler msgHandler = null;
	/**
	 * Bound to looper 1 and runs message 1, the fetch.
	 */
	private Handler loginHandler = null;
	public MsgCallback listener;

	private MsgBoxCache cache;

	/**
	 * Construction also registers the cache as a login listener and creates a PayMsgReceiver with
	 * this source.
	 */
	MsgBoxDataSource(MsgCallback listener) {
		this.listener = listener;
		Looper ui = SdkContext.getInstance().getLooper(0);
		msgHandler = new MsgHandler(ui);
		Looper lp = SdkContext.getInstance().getLooper(1);
		loginHandler = new LoginHandler(lp);
		cache = new MsgBoxCache();
		pushParser = new MsgPushHandler();
		new PayMsgReceiver(this);
	}

	/**
	 * A null object or missing field gives the default. A present field that is not a number gives
	 * optInt's 0, not the default.
	 */
	private int optIntField(JSONObject json, String name, int defaultValue) {
		if (json == null || !json.has(name)) {
			return defaultValue;
		} else {
			return json.optInt(name);
		}
	}

	/**
	 * Same rule as optIntField, for longs: a null object or an absent field gives the default.
	 */
	private long optLongField(JSONObject json, String name, long defaultValue) {
		if (json == null || !json.has(name)) {
			return defaultValue;
		} else {
			return json.optLong(name);
		}
	}

	/**
	 * Same rule for strings; a present value comes back through optString.
	 */
	private String optStringField(JSONObject json, String name, String defaultValue) {
		if (json == null || !json.has(name)) {
			return defaultValue;
		} else {
			return json.optString(name);
		}
	}

	/**
	 * Every field has a default, so a missing field never leaves null in the item.
	 */
	MsgItem parseMsgItem(JSONObject json) {
		// With a null json every field takes its default. An item without end_time gets 0, so once
		// stored it is dropped at the next requestMessages.
		MsgItem item = new MsgItem();
		item.setBgPicUrl(optStringField(json, "bg_pic_url", ""));
		item.setH5Url(optStringField(json, "h5_url", ""));
		item.setMessageId(optStringField(json, "message_id", ""));
		item.setMessageType(optIntField(json, "message_type", 0));
		item.setPushButtonText(optStringField(json, "push_button_text", ""));
		item.setPushButtonUrl(optStringField(json, "push_button_url", ""));
		item.setShowDelaySec(optIntField(json, "show_delay_sec", 0));
		item.setShowFrequency(optIntField(json, "show_frequency", 0));
		item.setEndTime(optLongField(json, "end_time", 0L));
		item.setShowType(optIntField(json, "show_type", 0));
		item.setText(optStringField(json, "text", ""));
		item.setTitle(optStringField(json, "title", ""));
		item.setBussinessId(optStringField(json, "bussiness_id", ""));
		return item;
	}

	/**
	 * Bad JSON is logged and dropped, and nothing is dispatched.
	 */
	public void loadFromJson(String text) {
		try {
			// parseJson throws before replacing the held item, so bad text leaves any undelivered
			// item in place.
			pushParser.parseJson(text);
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.error("MsgBox Data Source get Bad Json String");
			return;
		}
	}

	private class MsgHandler extends Handler {
		public MsgHandler(Looper lp) {
			super(lp);
		}

		@Override
		public void handleMessage(Message msg) {
			// 3 delivers a pushed item, and 2 stores and delivers fetched items.
			switch (msg.what) {
				case 3:
					pushParser.dispatchItem();
					break;
				case 2:
					cache.updateFrequency();
					break;
				default:
					break;
			}
		}
	}

	private class LoginHandler extends Handler {
		public LoginHandler(Looper lp) {
			super(lp);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Message 1 is queued only by OnLoginNotify.
				case 1:
					cache.requestMessages();
					break;
				default:
					break;
			}
		}

	}

	/**
	 * shownItems is stored per open id under "YSDK MSGBOX" plus the open id.
	 */
	class MsgBoxCache implements InnerLoginListener {
		/**
		 * Both maps use the keys of the answer's item map; shownItems is null until
		 * requestMessages first runs.
		 */
		private HashMap shownItems;
		private HashMap pendingItems;
		private String lastOpenId = null;

		public MsgBoxCache() {
			// Construction registers the cache with UserLoginManager, so fetches are driven by
			// login notices.
			UserLoginManager.addLoginListener(this);
		}

		private void reportResponse(MsgBoxResponse result) {
			Map<String, String> map = new HashMap<String, String>();
			// A null result reports status -1 with the null-response code; otherwise it reports
			// status 0, the answer's ret and the printed item map.
			if (result == null) {
				map.put("request_status", String.valueOf(-1));
				map.put("error_code", String.valueOf(ErrorCodes.Code.MSGBOX_RESPONSE_NULL.getCode()));
			} else {
				map.put("request_status", String.valueOf(0));
				map.put("error_code", String.valueOf(result.ret));
				map.put("MsgBox_Request", MsgItem.printMsgItemMap(result.msgItems));
			}

			UserLoginRet ret = UserLoginManager.getInstance().getLoginRet();
			boolean isLogin = true;
			// isLogin is always true here, and the current login's ret, platform and open id go
			// with the event.
			ErrorReporter.reportEvent("YSDK_MsgBox_Request_Receive", ret.ret, "", ret.platform, ret.open_id, map, System.currentTimeMillis(), isLogin, LoginEventType.Default, "");
		}

		private void reportPush(MsgBoxResponse result) {
			// Sends the raw message list as received, under msg_push_json.
			String response = result.getRawMsgList();
			Map<String, String> map = new HashMap<String, String>();
			map.put("msg_push_json", response);
			UserLoginRet ret = UserLoginManager.getInstance().getLoginRet();
			boolean isLogin = true;
			ErrorReporter.reportEvent("YSDK_MSG_PUSH_RESPONSE", ret.ret, "", ret.platform, ret.open_id, map, System.currentTimeMillis(), isLogin, LoginEventType.Default, "");
		}

		/**
		 * Only a successful login with flag 0 and login type 0 or 1 counts. The fetch is queued 3
		 * s later, and only when the open id differs from the last one, so repeated notices for
		 * the same user fetch once.
		 */
		@Override
		public void OnLoginNotify(UserLoginRet ret) {
			if (ret != null) {
				if (ret.ret == 0 && ret.flag == 0) {
					if (ret.getLoginType() == 0 || 1 == ret.getLoginType()) {
						if (lastOpenId == null || !ret.open_id.equals(lastOpenId)) {
							loginHandler.sendEmptyMessageDelayed(1, 3000);
							// lastOpenId is set when the fetch is queued, not when it succeeds, so
							// a failed fetch is not repeated for the same user.
							lastOpenId = ret.open_id;
						}
					}
				} else {
					// A non-zero ret or flag only logs; a success with another login type is
					// passed over without a log.
					Logger.error("YSDK MSGBOX", "MsgBox login Fail");
				}
			}
		}

		/**
		 * Stored items whose end time (in seconds) has passed are removed. The ids of remaining
		 * items with no shows left are joined with "_", for example "a_b", and sent with the
		 * request.
		 */
		public synchronized void requestMessages() {
			UserLoginRet ret = UserLoginManager.getInstance().getLoginRet();
			// The key is per open id, so each user keeps their own show counts.
			String key = "YSDK MSGBOX" + ret.open_id;
			// The stored map replaces shownItems on every fetch, so updateFrequency works against
			// the counts read here.
			shownItems = (HashMap) (Storage.read(key));
			StringBuilder builder = new StringBuilder();
			if (shownItems == null) {
				shownItems = new HashMap();

			} else {
				Iterator it = shownItems.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry pairs = (Map.Entry) it.next();
					MsgItem item = (MsgItem) pairs.getValue();
					// End times are in seconds, so now is cut to whole seconds. An end of 1000
					// with now at 1000.4 s counts as passed, since 1000 <= 1000.
					if (item.getEndTime() <= (System.currentTimeMillis() / 1000)) {
						it.remove();
					} else {
						if (item.getShowFrequency() <= 0) {
							builder.append(item.getMessageId());
							builder.append("_");
						}
					}

				}

			}
			// Each id is appended with a "_", so the last one is cut; an empty list stays empty.
			if (builder.toString().endsWith("_")) {
				builder.deleteCharAt(builder.lastIndexOf("_"));
			}
			// platform 7 authenticates with the pay token
			String token = (ePlatform.Guest.val() == ret.platform) ? ret.getPayToken() : ret.getAccessToken();
			// The request carries the login scene, the platform, the open id, the chosen token and
			// the ids to leave out.
			MsgRequest request = new MsgRequest(MsgRequest.Scene.login, ePlatform.getEnum(ret.platform), ret.open_id, token, builder.toString(), new ResponseCallback<MsgBoxResponse>() {
				@Override
				public void onResponse(MsgBoxResponse result) {
					if (result != null && result.ret == 0) {
						// Each successful answer replaces pendingItems whole, and message 2 then
						// runs updateFrequency on looper 0.
						pendingItems = result.msgItems;
						// Pay messages are passed on only when pay is not enabled.
						if (!result.payEnabled) {
							PayMsgForwarder.getInstance().getPayMsgHandler().handlePayMsg(result.payEnabled, result.payMsgItem);
						}
						msgHandler.sendEmptyMessage(2);

					} else {
						Logger.warn("YSDK MSGBOX", "get bad response");
					}

					// The push report needs a result, while the response report also covers a null
					// one.
					if (result != null) {
						reportPush(result);
					}
					reportResponse(result);
				}

			});
			RequestDispatcher.getInstance().dispatch(request);
			// The scene is recorded right after dispatch, without waiting for the answer.
			MsgSceneRecorder.record(MsgRequest.Scene.login.name());
		}

		/**
		 * Each pending item's count comes from the stored copy when there is one, else from the
		 * server value, minus one; for example, a stored 3 becomes 2. Items are stored and
		 * delivered even at 0 or below, and the whole map is written back after the loop.
		 */
		public synchronized void updateFrequency() {
			// Needs pendingItems from a successful answer and shownItems from requestMessages,
			// which message 2 always follows.
			Iterator iterator = pendingItems.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry pairs = (Map.Entry) iterator.next();
				String key = (String) pairs.getKey();
				MsgItem item = (MsgItem) pairs.getValue();
				int freq = 0;

				if (shownItems.containsKey(key)) {
					// The stored count wins over the server's, so counts keep falling across
					// fetches. A server value of 5 with nothing stored becomes 4, and on the next
					// fetch the stored 4 becomes 3.
					freq = ((MsgItem) shownItems.get(key)).getShowFrequency() - 1;
				} else {
					freq = item.getShowFrequency() - 1;
				}

				item.setShowFrequency(freq);
				// The fresh item replaces the stored one and carries the new count.
				shownItems.put(key, item);
				// The listener runs on looper 0 while the cache's lock is held.
				listener.onMessage(item);
			}

			// The key comes from the login at the time of writing.
			String key = "YSDK MSGBOX" + UserLoginManager.getInstance().getLoginRet().open_id;
			Storage.write(key, shownItems);
		}
	}

	/**
	 * Holds one item at a time. A newer parse replaces an undelivered item, and dispatching clears
	 * it, so each item is delivered at most once.
	 */
	class MsgPushHandler {
		private MsgItem item;

		/**
		 * A second message 3 after delivery finds null and does nothing.
		 */
		public void dispatchItem() {
			if (item != null) {
				listener.onMessage(item);
				item = null;
			}
		}

		public void parseJson(String text) throws JSONException {
			JSONObject json = new JSONObject(text);
			// The item is set before message 3 is sent, so the handler finds it.
			item = parseMsgItem(json);
			msgHandler.sendEmptyMessage(3);
		}

	}

}
