/*
 * Fetches a per-user list of icon features from the server, opens the URL of a feature chosen by
 * tag, and tracks red-point state for those features. With the config switch on, init builds two
 * handlers on SdkContext loopers and registers a login listener. A successful login posts message
 * 1, which dispatches an IconRequest whose callback stores the list. performIconAction posts
 * message 2, which looks up the tag in that list and launches its URL. A tag asked for before the
 * list arrives is held as pending and replayed once the list loads.
 */
package com.tencent.ysdk.shell;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.immersiveicon.OnStateChangeListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.SdkContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ImmersiveIconModule extends BaseModule implements ImmersiveIconInterface
{
	/**
	 * Runs on SdkContext looper 0. It unpacks the tag and extra data that performIconAction stored
	 * in the Bundle and passes them to performActionInUIThread, ignoring other message codes.
	 */
	private class ActionHandler extends Handler
	{

		@Override
		public void handleMessage(Message message)
		{
			if(message.what == 2)
			{
				String tag = (String)message.getData().get("KEY_ICON_SHOW_PERFORM_FEATURE_TAG");
				HashMap extraData = (HashMap)message.getData().get("KEY_ICON_SHOW_PERFORM_FEATURE_EXTRADATA");
				performActionInUIThread(tag, extraData);
			}
			return;
		}

		public ActionHandler(Looper looper)
		{
			super(looper);
		}
	}

	/**
	 * Runs on SdkContext looper 1 and turns message code 1, sent by getFeatureListFromServer, into
	 * a feature list request; other codes are ignored.
	 */
	private class FeatureListHandler extends Handler
	{

		@Override
		public void handleMessage(Message message)
		{
			if(message.what == 1)
				requestFeatureList();
		}

		public FeatureListHandler(Looper looper)
		{
			super(looper);
		}
	}

	private class IconResponseCallback implements ResponseCallback
	{
		/**
		 * Ret 0 replaces the whole feature list and then replays the pending tag, if any, back
		 * through the action handler. Any other ret leaves the current list unchanged.
		 */
		public void handleIconResponse(IconResponse response)
		{

			Logger.debug(response.toString());
			if(response.ret == 0)
			{
				featureList = response.features;
				if(pendingTag != null)
				{
					performIconAction(pendingTag, pendingExtraData);
					// performIconAction has already copied the tag and data into its message, so
					// clearing them here does not affect the replay.
					pendingTag = null;
					pendingExtraData = null;
				}
			} else
			{
				Logger.warn("load icon get bad response, don't show icon");
			}
		}

		@Override
		public void onResponse(Object obj)
		{
			handleIconResponse((IconResponse)obj);
		}

		public IconResponseCallback()
		{
		}
	}

	private class LoginNotifyListener
		implements InnerLoginListener
	{

		@Override
		public void OnLoginNotify(UserLoginRet ret)
		{
			if(ret != null) {
				// Only a successful result (ret and flag both 0) with login type 0 or 1 triggers a
				// fetch. Other types are ignored, a failure is only logged, and a null result does
				// nothing.
				if(ret.ret == 0 && ret.flag == 0) {
					if(ret.getLoginType() == 0 || 1 == ret.getLoginType())
						getFeatureListFromServer();
				} else {
					Logger.error("Immersive IconModule login Fail");
				}
			}
		}

		private LoginNotifyListener()
		{
		}

	}

	/**
	 * The handlers stay null until init runs with the switch on. getFeatureListFromServer
	 * dereferences featureHandler, so it needs that first; performIconAction does nothing until
	 * then.
	 */
	public ImmersiveIconModule()
	{
		actionHandler = null;
		featureHandler = null;
		iconVersion = "";
		pendingTag = null;
		moduleName = "immersiveIcon";
	}

	private void requestFeatureList()
	{
		IconResponseCallback callback = new IconResponseCallback();
		UserLoginRet loginRet = UserLoginManager.getInstance().getLoginRet();
		String token;
		// a guest login authenticates with the pay token instead of the access token
		if(ePlatform.Guest.val() == loginRet.platform)
			token = loginRet.getPayToken();
		else
			token = loginRet.getAccessToken();
		// The platform int is converted to its ePlatform enum. The response arrives at
		// IconResponseCallback, which stores the list.
		IconRequest request = new IconRequest(ePlatform.getEnum(loginRet.platform), loginRet.open_id, token, callback);
		RequestDispatcher.getInstance().dispatch(request);
	}

	/**
	 * Returns the first feature whose tag equals the given one. It returns null if the list has
	 * not loaded, the tag is null or nothing matches; callers check featureList themselves to tell
	 * these cases apart.
	 */
	private IconFeature findFeature(String tag)
	{
		if(featureList == null || tag == null)
		{
			Logger.error("performImmersiveIconModule not init or param error");
			return null;
		}
		IconFeature feature = null;
		IconFeature current;
		for(Iterator iterator = featureList.iterator(); iterator.hasNext();)
		{
			current = (IconFeature)iterator.next();
			if(!tag.equals(current.getTag()))
				continue;
			feature = current;
			Logger.debug("performImmersiveIconAction tag " + tag + " find ,URL is " + feature.getUrl());
			break;
		}

		if(feature == null)
			Logger.error("performImmersiveIconAction tag " + tag + " not find");
		return feature;
	}

	@Override
	public String getVersion()
	{
		return getIconVersion();
	}

	@Override
	public void init()
	{
		super.init();
		if(ConfigSwitch.getBoolean("YSDK_IMMERSIVE_ICON_SWITCH", false))
		{
			// Defaults to YSDK_1 when the switch is on but no version is configured.
			iconVersion = ConfigSwitch.getString("YSDK_IMMERSIVE_ICON_VERSION", "YSDK_1");
			Looper actionHandlerLooper = SdkContext.getInstance().getLooper(0);
			actionHandler = new ActionHandler(actionHandlerLooper);
			Looper featureHandlerLooper = SdkContext.getInstance().getLooper(1);
			featureHandler = new FeatureListHandler(featureHandlerLooper);
			UserLoginManager.addLoginListener(new LoginNotifyListener());
		} else
		{
			Logger.info("YSDK IMMERSIVE ICON", "ImmersiveIcon is closed");
		}
	}

	public void getFeatureListFromServer()
	{
		// The switch is read again on every call, not cached from init.
		if(ConfigSwitch.getBoolean("YSDK_IMMERSIVE_ICON_SWITCH", false))
		{
			Logger.debug("YSDK IMMERSIVE ICON", "get Feature List From Server");
			featureHandler.sendEmptyMessage(1);
		} else
		{
			Logger.warn("getFeatureListFromServer icon module is closed");
		}
	}

	@Override
	public void performIconAction(String tag, HashMap extraData)
	{
		Logger.debug("performImmersiveIconAction tag " + tag);
		if(actionHandler == null)
			return;
		// The keys match the ones ActionHandler reads. A null extraData reaches
		// performActionInUIThread as null.
		Message m = actionHandler.obtainMessage();
		m.what = 2;
		Bundle data = new Bundle();
		data.putSerializable("KEY_ICON_SHOW_PERFORM_FEATURE_EXTRADATA", extraData);
		data.putSerializable("KEY_ICON_SHOW_PERFORM_FEATURE_TAG", tag);
		m.setData(data);
		actionHandler.sendMessage(m);
	}

	@Override
	public void NotifyStateChange(String innerTag, boolean isRed)
	{
		Log.d(RedPointManager.TAG, "ImmersiveIcon NotifyStateChange innerTag:" + innerTag + " hasNew" + isRed);
		// The listener receives the outer tag: the first feature with a non-empty inner tag equal
		// to innerTag supplies it. With no match, the listener is not called. Exceptions from the
		// lookup or from the listener are caught and logged.
		if(stateChangeListener != null)
			try
			{
				String outterTag = null;
				Iterator iterator = featureList.iterator();
				while(iterator.hasNext())
				{
					IconFeature feature = (IconFeature)iterator.next();
					if(!TextUtils.isEmpty(feature.getInnerTag()) && feature.getInnerTag().equals(innerTag))
					{
						outterTag = feature.getTag();
						Log.d(RedPointManager.TAG, "Find innerTag:" + innerTag + " outterTag " + outterTag);
						break;
					}
				}
				if(!TextUtils.isEmpty(outterTag))
					stateChangeListener.onStateChange(outterTag, isRed);
				else
					Log.e(RedPointManager.TAG, "innerID Not match out Tag");
			}
			catch(Exception e)
			{
				Log.e(RedPointManager.TAG, "\u6E38\u620F\u8BF7\u68C0\u67E5\u7EA2\u70B9\u72B6\u6001\u6539\u53D8\u903B\u8F91\u5F02\u5E38");
				e.printStackTrace();
			}
		else
			Log.d(RedPointManager.TAG, "ImmersiveIcon NotifyStateChange listener is Null");
	}

	@Override
	public void performAction(String tag)
	{
		Logger.debug("performImmersiveIconAction tag " + tag);
		performIconAction(tag, null);
	}

	public void performActionInUIThread(String tag, HashMap extraData)
	{
		Logger.debug("performImmersiveIconActionInUIThread tag " + tag);
		// An empty tag is only logged; the lookup still runs.
		if(TextUtils.isEmpty(tag))
		{
			Logger.debug("performImmersiveIconActionInUIThread tag is Null");
		}
		IconFeature feature = findFeature(tag);
		if(feature != null)
		{
			// After the URL opens, a feature flagged red is marked read by its inner tag and
			// red-point key.
			UrlLauncher.open(SdkContext.getInstance().getContext(), feature.getUrl(), extraData, 32);
			if(feature.isRed())
			{
				Log.i(RedPointManager.TAG, "performImmersiveIconActionInUIThread tag " + tag + " isRed.");
				RedPointManager.markRead(feature.getInnerTag(), feature.getRedPointKey());
			} else
			{
				Log.i(RedPointManager.TAG, "performImmersiveIconActionInUIThread tag " + tag + " is Not Red.");
			}
		} else
		if(featureList == null)
		{
			// The request is kept only while the list is unloaded, and a later request overwrites
			// an earlier one. A tag missing from a loaded list is dropped.
			Log.i(RedPointManager.TAG, "performImmersiveIconActionInUIThread tag " + tag + " is Not ready. will load soon");
			pendingTag = tag;
			pendingExtraData = extraData;
		}
	}

	public String getIconVersion()
	{
		// Returns an empty string while the switch is off. It also stays empty if init ran with
		// the switch off.
		if(ConfigSwitch.getBoolean("YSDK_IMMERSIVE_ICON_SWITCH", false))
		{
			Logger.debug("YSDK IMMERSIVE ICON", "getIconVersion");
			return iconVersion;
		} else
		{
			Logger.warn("getFeatureListFromServer icon module is closed");
			return "";
		}
	}

	@Override
	public void regOnStateChangeListener(OnStateChangeListener listener)
	{
		Log.d(RedPointManager.TAG, "ImmersiveIcon regOnStateChangeListener");
		stateChangeListener = listener;
		// The new listener replaces any earlier one. If the list is already loaded, each feature
		// flagged red has its current RedPointManager state pushed to the listener at once.
		if(featureList != null)
		{
			for(Iterator iterator = featureList.iterator(); iterator.hasNext();)
			{
				IconFeature feature = (IconFeature)iterator.next();
				if(!feature.isRed())
					continue;
				Log.d(RedPointManager.TAG, "ImmersiveIcon iconID: " + feature.getInnerTag() + "isRed");
				boolean isRed = RedPointManager.isRed(feature.getInnerTag(), feature.getRedPointKey());
				NotifyStateChange(feature.getInnerTag(), isRed);
			}

		}
	}

	private OnStateChangeListener stateChangeListener;
	private Handler actionHandler;
	private Handler featureHandler;
	/**
	 * Null until the first ret-0 icon response, and replaced wholesale by each later one.
	 */
	private List featureList;
	private String iconVersion;
	private String pendingTag;
	private HashMap pendingExtraData;
}
