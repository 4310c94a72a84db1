/*
 * Stores feature switches from a JSON object in KeyValueStore and reads them back as booleans
 * through a lazily created singleton. parseSwitches writes only the keys the object contains, and
 * each getter returns true when its key is missing or holds something other than a Boolean.
 */
package com.tencent.ysdk.shell;

import org.json.JSONObject;

import com.tencent.ysdk.libware.file.Logger;

public class SwitchManager {
	private static volatile SwitchManager instance;

	private Object getValue(String key, Object defaultValue) {
		return KeyValueStore.get(key, defaultValue);
	}

	private void setValue(String key, Object value) {
		// A failed write is logged and swallowed, so parseSwitches carries on with the next key.
		try {
			KeyValueStore.put(key, value);
			return;
		} catch (Exception e) {
			Logger.error("YSDKSwitchManager", "setValueForKey e:" + e);
		}
	}

	public static SwitchManager getInstance() {
		if (instance == null) {
			// Double-checked locking on ConfigLock.class: the volatile field lets a thread that
			// skips the lock still see a fully built instance.
			synchronized (ConfigLock.class) {
				if (instance == null) {
					instance = new SwitchManager();
				}
			}
		}
		return instance;
	}

	public void parseSwitches(JSONObject json) {
		// Keys are stored one at a time, so if one value fails to parse as a boolean, the catch
		// skips the keys after it while earlier ones stay stored.
		try {
			Logger.debug("YSDKSwitchManager", "jsonObject:" + json);
			if (json.has("load_url_hook")) {
				setValue("load_url_hook", json.getBoolean("load_url_hook"));
			}
			if (json.has("ysdk_self_update")) {
				setValue("ysdk_self_update", json.getBoolean("ysdk_self_update"));
			}
			if (json.has("ysdk_pay_tips")) {
				setValue("ysdk_pay_tips", json.getBoolean("ysdk_pay_tips"));
			}
			if (json.has("ysdk_pay_pop_window")) {
				setValue("ysdk_pay_pop_window", json.getBoolean("ysdk_pay_pop_window"));
			}
			return;
		} catch (Exception e) {
			Logger.error("YSDKSwitchManager", "parse e:" + e);
		}
	}

	public boolean isSelfUpdateEnabled() {
		Object value = getValue("ysdk_self_update", Boolean.valueOf(true));
		// A missing key yields the default true, and a stored non-Boolean also falls through to
		// true.
		if ((value instanceof Boolean)) {
			return ((Boolean) value).booleanValue();
		}
		return true;
	}

	public boolean isPayPopWindowEnabled() {
		Object value = getValue("ysdk_pay_pop_window", Boolean.valueOf(true));
		if ((value instanceof Boolean)) {
			return ((Boolean) value).booleanValue();
		}
		return true;
	}

	public boolean isPayTipsEnabled() {
		Object value = getValue("ysdk_pay_tips", Boolean.valueOf(true));
		if ((value instanceof Boolean)) {
			return ((Boolean) value).booleanValue();
		}
		return true;
	}
}
