/*
 * Builds the flat string maps used for reporting, one helper per group of fields (device, login,
 * app, event, business, sequence, failure, plugin). Each add helper accepts a map or null, creates
 * a HashMap when given null, writes its keys into it and returns it, so calls can be chained on
 * one map, with later writes replacing earlier values under the same key. Most helpers catch their
 * own errors and pass them to ErrorReporter, so a failure leaves a partly filled map instead of
 * throwing. Static state is shared by every caller: a cached context, a persisted device uuid and
 * a sequence counter that keeps increasing until resetSequence is called.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.SdkContext;
import com.tencent.ysdk.shell.framework.SessionManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class ReportParams {
    /**
     * Filled on first use by getContext from SdkContext and reused afterwards.
     */
    private static Context appContext;
    /**
     * Empty until getOrCreateUuid has loaded or generated a value; an empty value triggers another
     * lookup on the next call.
     */
    private static String cachedUuid = "";
    /**
     * The next sequence number to hand out; starts at 1 and returns to 1 on resetSequence.
     */
    private static int sequenceCounter = 1;

    protected static Context getContext() {
        if (appContext == null) {
            appContext = SdkContext.getInstance().getContext();
        }
        return appContext;
    }

    /**
     * Looks in memory first, then in the "YSDK_STAT_CONFIG" preferences, and only generates a new
     * id when both are empty, so one device keeps the same uuid across runs.
     */
    private static String getOrCreateUuid(Context context) {
        try {
            if (TextUtils.isEmpty(cachedUuid)) {
                SharedPreferences sp = context.getSharedPreferences("YSDK_STAT_CONFIG", Context.MODE_PRIVATE);

                // A stored but empty value is treated like a missing one and leads to a new id
                // below.
                if (sp.contains("uuid")) {
                    cachedUuid = sp.getString("uuid", "");
                }
                if (TextUtils.isEmpty(cachedUuid)) {
                    // A random UUID with its dashes removed, giving 32 hex characters.
                    cachedUuid = UUID.randomUUID().toString().replace("-", "");
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("uuid", cachedUuid);
                    // apply writes in the background; the value is already cached in memory, so
                    // later calls do not depend on the write having finished.
                    editor.apply();
                }
            }
        } catch (Exception e) {
            // On failure the error is reported and whatever is cached (possibly "") is returned.
            ErrorReporter.report(null, e);
        }

        return cachedUuid;
    }

    /**
     * Adds device, login and app fields in that order, all into the one map that is returned.
     */
    public static HashMap addCommonParams(HashMap params) {
        if (params == null) {
            params = new HashMap();
        }
        addDeviceParams(params);
        // An empty openId makes fillLoginInfo use the current login result, so the 0 platform
        // passed here is replaced.
        addLoginParams(params, "", 0);
        addAppParams(params);
        return params;
    }

    /**
     * Fields that describe the host app: package, channel, name, versions and the extend info
     * string.
     */
    protected static Map addAppParams(Map extraInfo) {
        if (extraInfo == null) {
            extraInfo = new HashMap();
        }
        extraInfo.put("package_name", getContext().getPackageName());
        extraInfo.put("channel_id", SdkContext.getInstance().getChannel());
        extraInfo.put("app_name", AppInfoUtils.getAppName(getContext()));
        extraInfo.put("app_version", AppInfoUtils.getAppVersion(getContext()));
        extraInfo.put("appVersionName", SdkContext.getInstance().getVersionName());
        extraInfo.put("appVersionCode", String.valueOf(SdkContext.getInstance().getVersionCode()));
        extraInfo.put("ysdk_extend_info", ExtendInfoUtil.getExtendInfo());
        return extraInfo;
    }

    /**
     * Every location field is a fixed "-1" placeholder.
     */
    protected static Map addLocationParams(Map loc) {
        if (loc == null) {
            loc = new HashMap();
        }
        try {
            loc.put("longitude", "-1");
            loc.put("latitude", "-1");
            loc.put("province", "-1");
            loc.put("city", "-1");
            loc.put("district", "-1");
        } catch (Throwable e) {
            ErrorReporter.report(loc, e);
        }
        return loc;
    }

    /**
     * Writes into the caller's map; if any call throws, the keys written before it stay and the
     * error is reported with the map.
     */
    protected static Map addDeviceParams(Map deviceInfo) {
        if (deviceInfo == null) {
            deviceInfo = new HashMap();
        }
        try {
            deviceInfo.put("sdk_version", SdkContext.getInstance().getSdkVersion());
            deviceInfo.put("sdk_o_version", SdkContext.getInstance().getSdkVersion());

            // A null or empty id is stored as "", so "android_id" is always present once this line
            // is reached.
            if (!TextUtils.isEmpty(DeviceUtils.getAndroidId(SdkContext.getInstance().getContext()))) {
                deviceInfo.put("android_id", DeviceUtils.getAndroidId(SdkContext.getInstance().getContext()));
            } else {
                deviceInfo.put("android_id", "");
            }

            deviceInfo.put("android_id_sdcard", DeviceUtils.getAndroidIdSdcard(SdkContext.getInstance().getContext()));

            // ip and wifi_bssid are fixed "-1" placeholders.
            deviceInfo.put("ip", "-1");
            deviceInfo.put("locale", Locale.getDefault().toString());
            deviceInfo.put("network_type", NetworkUtils.getNetworkType(getContext()));
            deviceInfo.put("wifi_bssid", "-1");
            deviceInfo.put("brand", DeviceUtils.getBrand());


            deviceInfo.put("model", DeviceUtils.getModel());
            deviceInfo.put("pay_brand", DeviceUtils.getBrand());
            deviceInfo.put("pay_model", DeviceUtils.getModel());
            deviceInfo.put("resolution", DeviceUtils.getResolution(getContext()));

            deviceInfo.put("dpi", String.valueOf(DeviceUtils.getDpi(getContext())));
            deviceInfo.put("os_type", "android");
            deviceInfo.put("os_version", DeviceUtils.getOsVersion());
            deviceInfo.put("ysdk_version", SdkContext.getInstance().getSdkVersion());

            deviceInfo.put("media_type", AppInfoUtils.getMediaType(getContext()));
            deviceInfo.put("media_version", AppInfoUtils.getAppVersion(getContext()));
            deviceInfo.put("media_channel", SdkContext.getInstance().getChannel());

            // The same session fields are also written by buildReportParams.
            deviceInfo.put("session_id", SessionManager.getSessionId());
            deviceInfo.put("session_start_time", SessionManager.getSessionStartTime());
            deviceInfo.put("last_session_id", SessionManager.getLastSessionId());

            deviceInfo.put("sn", "");
        } catch (Throwable e) {
            ErrorReporter.report(deviceInfo, e);
        }
        return deviceInfo;
    }

    /**
     * Wraps fillLoginInfo so that any Throwable is reported instead of thrown.
     */
    protected static Map addLoginParams(Map loginInfo, String openId, int platform) {
        if (loginInfo == null) {
            loginInfo = new HashMap();
        }
        try {
            fillLoginInfo(loginInfo, openId, platform);
        } catch (Throwable e) {
            ErrorReporter.report(loginInfo, e);
        }
        return loginInfo;
    }

    /**
     * Top-level keys are only event_code, event_time, event_value and event_value_format; every
     * other value is folded into the single encoded event_value string.
     */
    protected static Map addEventParams(Map eventInfo, String eventCode, long timestamp, int module, String region, int eventType, Map extraInfo) {
        if (eventInfo == null) {
            eventInfo = new HashMap();
        }
        try {
            eventInfo.put("event_code", eventCode);
            eventInfo.put("event_time", String.valueOf(timestamp));
            // When the caller passes a map it is modified in place and keeps all the keys added
            // below.
            if (extraInfo == null) {
                extraInfo = new HashMap();
            }

            extraInfo.put("architecture", "");
            extraInfo.put("is_64ibt", "");
            extraInfo.put("cpu_model", "");
            extraInfo.put("cpu_core_number", String.valueOf(DeviceUtils.getCpuCoreNumber()));

            // module is stored under "param_FailCode" and region under "detail_msg", the same keys
            // addFailureParams uses.
            extraInfo.put("param_FailCode", "" + module);
            extraInfo.put("detail_msg", region);
            // eventType 2 selects getWXAppId, matching platform 2 mapping to "wx" in
            // fillLoginInfo; any other value uses getAppId.
            extraInfo.put("appid", 2 == eventType ? SdkContext.getInstance()
                    .getWXAppId() : SdkContext.getInstance().getAppId());
            extraInfo.put("qone", DeviceUtils.getQoneId());
            extraInfo.put("open_platform_id", SdkContext.getInstance().getAppId());
            // App fields go into extraInfo, so they end up inside event_value rather than as
            // top-level keys.
            addAppParams(extraInfo);
            // Must run after every put into extraInfo, since anything added later would not be
            // part of the encoded value.
            eventInfo.put("event_value", encodeEventValue(extraInfo));
            eventInfo.put("event_value_format", "1");
        } catch (Throwable e) {
            ErrorReporter.report(eventInfo, e);
        }
        return eventInfo;
    }

    /**
     * Fixed business id plus the app id as "open_platform_id".
     */
    protected static Map addBizParams(Map result) {
        if (result == null) {
            result = new HashMap();
        }
        result.put("biz_id", "ysdk");
        result.put("open_platform_id", SdkContext.getInstance().getAppId());
        return result;
    }

    /**
     * Each call uses up one sequence number and a fresh random 32-character log id.
     */
    protected static Map addSequenceParams(Map seq) {
        if (seq == null) {
            seq = new HashMap();
        }
        String logId = UUID.randomUUID().toString().replace("-", "");
        // Post-increment: the first call after a reset writes "1" and leaves the counter at 2.
        seq.put("sequence", String.valueOf(sequenceCounter++));
        seq.put("report_type", "0");
        seq.put("log_id", logId);
        seq.put("log_version", SdkContext.getInstance().getSdkVersion());
        return seq;
    }

    /**
     * The next addSequenceParams or buildReportParams call writes sequence "1" again.
     */
    public static void resetSequence() {
        sequenceCounter = 1;
    }

    /**
     * params must not be null here, unlike the add helpers; the value is the cloud platform id in
     * a cloud environment and "source" otherwise.
     */
    public static void addCloudPlatformId(Map params) {
        params.put("cloudBusinessPlatformId", CloudLoginManager.getInstance().isCloudEnv() ? CloudEnvProvider.getCloudPlatformId() : "source");
    }

    /**
     * Resolves which user and platform to report, then adds the login type and device identifiers.
     */
    private static void fillLoginInfo(Map loginInfo, String openId, int platform) {
        // openId and platform are replaced together by the current login result, so a caller-given
        // platform counts only when openId is non-empty.
        if (TextUtils.isEmpty(openId)) {
            UserLoginRet msg = UserLoginManager.getInstance().getLoginRet();
            openId = msg.open_id;
            platform = msg.platform;
        }
        String loginType;
        // Known codes map to names: 1 qq, 9 phone, 7 guest, 2 wx; every branch writes the same two
        // keys.
        switch (platform) {
            case 1:
                loginType = "qq";
                loginInfo.put("login_id", openId);
                loginInfo.put("login_type", loginType);
                break;
            case 9:
                loginType = "phone";
                loginInfo.put("login_id", openId);
                loginInfo.put("login_type", loginType);
                break;
            case 7:
                loginType = "guest";
                loginInfo.put("login_id", openId);
                loginInfo.put("login_type", loginType);
                break;
            case 2:
                loginType = "wx";
                loginInfo.put("login_id", openId);
                loginInfo.put("login_type", loginType);
                break;
            // Unknown codes are written as their number, e.g. platform 5 gives login_type "5".
            default:
                loginType = String.valueOf(platform);
                loginInfo.put("login_id", openId);
                loginInfo.put("login_type", loginType);

        }

        // user_id repeats the openId also stored as login_id.
        loginInfo.put("user_id", openId);
        loginInfo.put("imei", DeviceInfo.getInstance().getImei());
        // imei1, imei2 and guid are stored with null values, which HashMap accepts; other
        // identifiers are empty strings.
        loginInfo.put("imei1", null);
        loginInfo.put("imei2", null);
        loginInfo.put("imsi1", "");
        loginInfo.put("mac", "");

        // The uuid comes from the persisted cache, so it stays the same across reports and app
        // runs.
        loginInfo.put("uuid", getOrCreateUuid(getContext()));
        loginInfo.put("oaid", DeviceUtils.getOaid());
        loginInfo.put("guid", null);
        loginInfo.put("country", Locale.getDefault().getCountry());
        loginInfo.put("timezone", TimeZone.getDefault().getID());
        loginInfo.put("yyb_installed", DeviceInfo.isYybInstalled());
    }

    /**
     * Top-level fields for one report record: business id, sequence, media and source channels,
     * and session ids.
     */
    public static Map buildReportParams(Map params) {
        if (params == null) {
            params = new HashMap();
        }
        try {
            addBizParams(params);
            // Advances the shared sequence counter, so every built record gets the next number.
            addSequenceParams(params);
            params.put("app_name", AppInfoUtils.getAppName(getContext()));
            params.put("media_type", AppInfoUtils.getMediaType(getContext()));
            params.put("media_version", AppInfoUtils.getAppVersion(getContext()));
            params.put("media_channel", SdkContext.getInstance().getChannel());
            params.put("source_channel", SdkContext.getInstance().getSourceChannel());
            params.put("source_cloud_channel", CloudLoginManager.getInstance().getCloudChannelId());
            params.put("session_id", SessionManager.getSessionId());
            params.put("session_start_time", SessionManager.getSessionStartTime());
            params.put("last_session_id", SessionManager.getLastSessionId());
        } catch (Exception e) {
            // On an Exception the map is reported as "YSDK_Report_Error" and returned with only
            // the keys written before the failure.
            DeviceInfo.getInstance().report("YSDK_Report_Error", false, -1L, -1L, params, null, true);
        }
        return params;
    }

    /**
     * Fields for a failure event, including the current time in milliseconds; it does no catching
     * of its own, so errors reach the caller.
     */
    protected static Map addFailureParams(int failcode, String errorMsg, int eventType, String eventKey, Map extraInfo) {
        if (extraInfo == null) {
            extraInfo = new HashMap();
        }
        extraInfo.put("ysdkEnv", EnvUtil.getEnv());
        // eventType is stored under the key "paltform" as written, and also selects the app id
        // below.
        extraInfo.put("paltform", eventType + "");
        extraInfo.put("param_FailCode", failcode + "");
        extraInfo.put("detail_msg", errorMsg);
        extraInfo.put("sdk_tag", SdkContext.getInstance().getSdkTag());
        extraInfo.put("sdk_o_tag", SdkContext.getInstance().getSdkTag());
        extraInfo.put("timestamp", String.valueOf(System.currentTimeMillis()));
        extraInfo.put("appid", 2 == eventType ? SdkContext.getInstance()
                .getWXAppId() : SdkContext.getInstance().getAppId());
        // String concatenation turns a null eventKey into the text "null".
        extraInfo.put("open_id", eventKey + "");
        return extraInfo;
    }

    /**
     * Joins the entries as encoded key=value pairs separated by '&',
     * encodes the whole string once more and appends ';'.
     */
    private static String encodeEventValue(Map param) {
        StringBuilder builder = new StringBuilder();
        int index = 0;
        // Walks the map in its own iteration order, which for a HashMap is unspecified, so the
        // pair order in the output can vary.
        for (Object o : param.entrySet()) {
            if (o == null)
                continue;
            // Keys and values are read as strings; null entries are skipped above.
            Map.Entry<String, String> entry = (Map.Entry<String, String>) o;
            // index only marks the first pair, so '&' goes between pairs and never in front of the
            // first one.
            if (index == 0) {
                builder.append(UrlEncoder.encode(entry.getKey())).append("=").append(UrlEncoder.encode(entry.getValue()));
                index++;
            } else {
                builder.append("&").append(UrlEncoder.encode(entry.getKey())).append("=").append(UrlEncoder.encode(entry.getValue()));
            }
        }
        // The joined string is encoded a second time as a whole, then ';' is appended after
        // encoding.
        String eRet = UrlEncoder.encode(builder.toString());
        return eRet + ";";
    }

    /**
     * Plugin versions are stored as strings; a failure in PluginManager is reported and leaves any
     * keys already written.
     */
    protected static Map addPluginParams(Map pluginInfo) {
        if (pluginInfo == null)
            pluginInfo = new HashMap();
        try {
            pluginInfo.put("plugin_version", String.valueOf(PluginManager.getInstance().getLoadedPluginVersion()));
            pluginInfo.put("plugin_host_version", String.valueOf(PluginManager.PLUGIN_HOST_VERSION));
        } catch (Throwable e) {
            ErrorReporter.report(pluginInfo, e);
        }
        return pluginInfo;
    }

}
