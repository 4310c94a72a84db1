package com.tencent.ysdk.shell;

import org.json.JSONObject;

import com.tencent.ysdk.libware.file.Logger;

public class SwitchManager {
	private static volatile SwitchManager instance;

	private Object getValue(String paramString, Object paramObject) {
		return KeyValueStore.get(paramString, paramObject);
	}

	private void setValue(String paramString, Object paramObject) {
		try {
			KeyValueStore.put(paramString, paramObject);
			return;
		} catch (Exception localException) {
			Logger.error("YSDKSwitchManager", "setValueForKey e:" + localException);
		}
	}

	public static SwitchManager getInstance() {
		// The volatile field makes the unlocked first check see a fully built instance. The lock
		// is the shared ConfigLock class.
		if (instance == null) {
			synchronized (ConfigLock.class) {
				if (instance == null) {
					instance = new SwitchManager();
				}
			}
		}
		return instance;
	}

	public void parseSwitches(JSONObject paramJSONObject) {
		try {
			Logger.debug("YSDKSwitchManager", "jsonObject:" + paramJSONObject);
			// Only keys present in the JSON are written, so absent keys keep their stored values.
			// A non-boolean value throws and skips every key after it.
			if (paramJSONObject.has("load_url_hook")) {
				setValue("load_url_hook", paramJSONObject.getBoolean("load_url_hook"));
			}
			if (paramJSONObject.has("ysdk_self_update")) {
				setValue("ysdk_self_update", paramJSONObject.getBoolean("ysdk_self_update"));
			}
			if (paramJSONObject.has("ysdk_pay_tips")) {
				setValue("ysdk_pay_tips", paramJSONObject.getBoolean("ysdk_pay_tips"));
			}
			if (paramJSONObject.has("ysdk_pay_pop_window")) {
				setValue("ysdk_pay_pop_window", paramJSONObject.getBoolean("ysdk_pay_pop_window"));
			}
			return;
		} catch (Exception localException) {
			Logger.error("YSDKSwitchManager", "parse e:" + localException);
		}
	}

	public boolean isSelfUpdateEnabled() {
		// Absent keys and non-Boolean stored values both count as enabled.
		Object localObject = getValue("ysdk_self_update", Boolean.valueOf(true));
		if ((localObject instanceof Boolean)) {
			return ((Boolean) localObject).booleanValue();
		}
		return true;
	}

	public boolean isPayPopWindowEnabled() {
		Object localObject = getValue("ysdk_pay_pop_window", Boolean.valueOf(true));
		if ((localObject instanceof Boolean)) {
			return ((Boolean) localObject).booleanValue();
		}
		return true;
	}

	public boolean isPayTipsEnabled() {
		Object localObject = getValue("ysdk_pay_tips", Boolean.valueOf(true));
		if ((localObject instanceof Boolean)) {
			return ((Boolean) localObject).booleanValue();
		}
		return true;
	}
}
