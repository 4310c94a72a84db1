/*
 * Stand-in for the SDK's backend server: a small HTTP server on 127.0.0.1, at the port of the
 * app's own setting (YSDK_URL in src/main/assets/ysdkconf.ini). Each route answers JSON computed
 * from the request and from what the server holds: the per-app config it serves and the events it
 * was sent.
 */
package stub.backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Every answer comes only from static fields in this JVM, which the public setters fill. QQ and WX
 * access tokens, cloud host tokens, SMS codes, the gateway's number and real-name status are only
 * looked up there. No SMS is sent and no outside service is asked: the send route just stores the
 * code and answers "sent".
 */
public class SdkBackend {
    /** What a route is given. */
    public static class Request {
        public final String path;
        public final Map<String, String> query = new HashMap<>();
        public final String body;

        Request(URI uri, String body) throws Exception {
            this.path = uri.getPath();
            this.body = body;
            if (uri.getRawQuery() != null) {
                for (String pair : uri.getRawQuery().split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
        }
    }

    /** One route's answer to a request. */
    public interface Route {
        JSONObject answer(Request request) throws Exception;
    }

    private static HttpServer server;
    private static final Map<String, Route> routes = new HashMap<>();
    /** The config switches the server holds per app id, over its defaults. */
    private static final Map<String, JSONObject> appSwitches = new HashMap<>();
    private static final List<JSONObject> events = new ArrayList<>();
    /** Phone login: the number the operator gateways see for this device, the SMS code to send next. */
    private static String simPhone;
    private static String nextSmsCode;
    private static int serial;
    private static final Set<String> oneClickTokens = new HashSet<>();
    private static final Map<String, String> gatewayTokens = new HashMap<>();
    private static final Map<String, String> grants = new HashMap<>();
    private static final Map<String, String[]> smsSent = new HashMap<>();
    /** Cloud login: the host's token of each player, and the players that logged in before. */
    private static final Map<String, String> cloudTokens = new HashMap<>();
    private static final Set<String> cloudPlayers = new HashSet<>();

    /** Login hub: guest and QQ logins, QQ profiles, anti-addiction. Keyed by open id, "*" for any user. */
    private static final Map<String, String> qqTokens = new HashMap<>();
    private static final Map<String, String> nickNames = new HashMap<>();
    private static final Map<String, String> regChannels = new HashMap<>();
    private static final Map<String, Integer> realNameStatus = new HashMap<>();
    private static final Map<String, JSONArray> loginInstructions = new HashMap<>();
    private static final Map<String, JSONArray> timeInstructions = new HashMap<>();
    private static final Map<String, Integer> playTime = new HashMap<>();
    private static final List<JSONObject> executed = new ArrayList<>();
    private static int visitorSwitch;

    /** Floating window and immersive icon: the menu tabs, the icon's look and the immersive features it serves. */
    private static JSONArray iconTabs;
    private static JSONObject iconLook;
    private static JSONArray iconFeatures;

    /** Login ad: the ad the server serves, null for none. */
    private static JSONObject ad;

    /** WX login: the user each unused authorization code is for. */
    private static final Map<String, String> wxCodes = new HashMap<>();
    /** WX login: each grant by its refresh token: the user, the access token, its end in ms. */
    private static final Map<String, String[]> wxGrants = new HashMap<>();
    /** WX login: each user's nick name and picture URL. */
    private static final Map<String, String[]> wxUsers = new HashMap<>();
    /** WX login: each QR code shown, by its id, with WX's code once a user scanned it. */
    private static final Map<String, String> wxQrCodes = new LinkedHashMap<>();
    private static final long WX_ATK_SECONDS = 7200;
    private static int wxSerial;
    /**
     * Message box: the messages (data) and toasts (data_v2) each scene serves, the pay notice, the
     * members by open id, the pay-page coupons claimed, and what each of these routes was asked.
     */
    private static final Map<String, JSONArray> sceneMessages = new HashMap<>();
    private static final Map<String, JSONArray> sceneToasts = new HashMap<>();
    private static JSONObject payData;
    private static int memberRet;
    private static final Set<String> members = new HashSet<>();
    private static final Set<String> couponsClaimed = new HashSet<>();
    private static final Map<String, List<Map<String, String>>> asked = new HashMap<>();
    /** Share: the images uploaded and served back (by name), the largest upload taken. */
    private static final Map<String, byte[]> shareImages = new HashMap<>();
    private static int maxUploadBytes;

    static {
        routes.put("/ad/getadinfo", SdkBackend::adInfo);
        routes.put("/config", SdkBackend::config);
        routes.put("/report", SdkBackend::report);
        // Phone login: one-click through the operator gateway (a stand-in here), and the SMS code
        routes.put("/phone/gw_url", SdkBackend::phoneGwUrl);
        routes.put("/phone/gateway", SdkBackend::phoneGateway);
        routes.put("/phone/retrieve_access_token", SdkBackend::phoneAccessToken);
        routes.put("/sms/get_phone_number", SdkBackend::phoneNumberLogin);
        routes.put("/sms/send_code", SdkBackend::smsSend);
        routes.put("/sms/verify_code", SdkBackend::smsVerify);
        // Cloud login
        routes.put("/cloud/free_login", SdkBackend::cloudFreeLogin);
        routes.put("/cloud/game_inner_login", SdkBackend::cloudGameInnerLogin);
        routes.put("/auth/guest_login", SdkBackend::guestLogin);
        routes.put("/auth/qq_check_login", SdkBackend::qqCheckLogin);
        routes.put("/relation/qq_user_info", SdkBackend::qqUserInfo);
        routes.put("/anti/play_time", SdkBackend::playTime);
        routes.put("/anti/report_execute", SdkBackend::reportExecute);
        routes.put("/anti/certification", SdkBackend::certification);
        // Pay: the sandbox pay's billing request, encoded for the app store app.
        routes.put("/pay/encode", SdkBackend::encodePay);
        // Floating window and immersive icon
        routes.put("/icon/config", SdkBackend::iconConfig);
        routes.put("/icon/features", SdkBackend::iconFeatures);
        // WX login
        routes.put("/auth/wx_code_login", SdkBackend::wxCodeLogin);
        routes.put("/auth/wx_verify_login", SdkBackend::wxVerifyLogin);
        routes.put("/relation/wx_user_info", SdkBackend::wxUserInfo);
        routes.put("/auth/wx_qrcode", SdkBackend::wxQrCode);
        // Message box: messages by scene, membership, pay-page coupons, privileges
        routes.put("/msg/get_msg", SdkBackend::messages);
        routes.put("/msg/member", SdkBackend::member);
        routes.put("/msg/recv_pay_page_coupon", SdkBackend::payPageCoupon);
        routes.put("/icon/privilege/get_privilege_info", SdkBackend::privilege);
        // Share: a share's image uploaded (served back under /share/image/), the game's download QR code
        routes.put("/share/upload_image", SdkBackend::uploadImage);
        routes.put("/share/download_qrcode", SdkBackend::downloadQrCode);
    }

    public static synchronized void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Starts serving, if not already; a new start holds no events and no app switches (the QQ and WX users it knows stay). */
    public static synchronized void start() throws Exception {
        events.clear();
        appSwitches.clear();
        ad = null;
        simPhone = null;
        nextSmsCode = null;
        for (Map<?, ?> held : List.of(gatewayTokens, grants, smsSent, cloudTokens)) {
            held.clear();
        }
        oneClickTokens.clear();
        cloudPlayers.clear();
        regChannels.clear();
        realNameStatus.clear();
        loginInstructions.clear();
        timeInstructions.clear();
        playTime.clear();
        executed.clear();
        visitorSwitch = 0;
        for (Map<?, ?> held : List.of(sceneMessages, sceneToasts, asked)) {
            held.clear();
        }
        payData = null;
        memberRet = 0;
        members.clear();
        couponsClaimed.clear();
        shareImages.clear();
        maxUploadBytes = 2 << 20;
        iconTabs = new JSONArray()
                .put(new JSONObject().put("id", "gift").put("title", "礼包").put("url", "https://h5.example/gift").put("red", true))
                .put(new JSONObject().put("id", "notice").put("title", "公告").put("url", "https://h5.example/notice"));
        iconLook = new JSONObject();
        iconFeatures = new JSONArray()
                .put(new JSONObject().put("tag", "GIFT").put("inner_tag", "gift").put("url", "https://h5.example/gift").put("red", true).put("red_key", "gift-1"))
                .put(new JSONObject().put("tag", "NOTICE").put("inner_tag", "notice").put("url", "https://h5.example/notice"));
        if (server != null) {
            return;
        }
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/ysdkconf.ini")) {
            settings.load(in);
        }
        // Only the port of YSDK_URL is used. Its host is ignored, because the server always binds
        // 127.0.0.1.
        int port = URI.create(settings.getProperty("YSDK_URL")).getPort();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", SdkBackend::handle);
        server.createContext("/share/image/", SdkBackend::serveImage);
        server.start();
    }

    /** Stops serving; the stop waits for a request being answered, which takes this class's lock, so it is not held. */
    public static void stop() {
        HttpServer running;
        synchronized (SdkBackend.class) {
            running = server;
            server = null;
        }
        if (running != null) {
            running.stop(0);
        }
    }

    public static synchronized void setAppSwitch(String appId, String key, boolean value) throws Exception {
        appSwitches.computeIfAbsent(appId, k -> new JSONObject()).put(key, value);
    }

    public static synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    /** The number the operator gateways see for this device; null: no SIM on their network. */
    public static synchronized void setSimPhone(String phone) {
        simPhone = phone;
    }

    /** The code the next SMS sends; else a random one. */
    public static synchronized void setSmsCode(String code) {
        nextSmsCode = code;
    }

    /** The cloud host's token for the player. */
    public static synchronized void setCloudToken(String openId, String token) {
        cloudTokens.put(openId, token);
    }

    /** WX gave this authorization code to the user; a code login with it logs the user in, once. */
    public static synchronized void setWxCode(String code, String openId) {
        wxCodes.put(code, openId);
    }

    public static synchronized void setWxUser(String openId, String nickName, String pictureUrl) {
        wxUsers.put(openId, new String[]{nickName, pictureUrl});
    }

    /** A user scanned the QR code shown last, with WX on another device: it gets a code for the user. */
    public static synchronized void scanWxQrCode(String openId) {
        String uuid = null;
        for (String shown : wxQrCodes.keySet()) {
            uuid = shown;
        }
        String code = "qr-code-" + (++wxSerial);
        setWxCode(code, openId);
        wxQrCodes.put(uuid, code);
    }

    private static void handle(HttpExchange exchange) {
        byte[] out;
        int status = 200;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Request request = new Request(exchange.getRequestURI(), body);
            Route route;
            synchronized (SdkBackend.class) {
                route = routes.get(request.path);
            }
            if (route == null) {
                status = 404;
                out = ("no route " + request.path).getBytes(StandardCharsets.UTF_8);
            } else {
                out = route.answer(request).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception ignored) {
            exchange.close();
        }
    }

    static JSONObject answer(int ret, String msg) throws Exception {
        return new JSONObject().put("ret", ret).put("msg", msg);
    }

    /** The app's switches: all on unless the server holds otherwise for that app id. */
    private static synchronized JSONObject config(Request request) throws Exception {
        String appId = request.query.get("appid");
        if (appId == null || appId.isEmpty()) {
            return answer(1001, "appid missing");
        }
        JSONObject switches = new JSONObject().put("load_url_hook", true).put("ysdk_self_update", true)
                .put("ysdk_pay_tips", true).put("ysdk_pay_pop_window", true);
        JSONObject held = appSwitches.get(appId);
        if (held != null) {
            for (Iterator<String> keys = held.keys(); keys.hasNext(); ) {
                String key = keys.next();
                switches.put(key, held.get(key));
            }
        }
        return answer(0, "ok").put("config", switches);
    }

    /** Takes events that name their event code; answers how many it took. */
    private static synchronized JSONObject report(Request request) throws Exception {
        JSONArray sent = new JSONObject(request.body).getJSONArray("events");
        for (int i = 0; i < sent.length(); i++) {
            if (!sent.getJSONObject(i).has("event_code")) {
                return answer(1002, "event " + i + " has no event_code");
            }
        }
        for (int i = 0; i < sent.length(); i++) {
            events.add(sent.getJSONObject(i));
        }
        return answer(0, "ok").put("count", sent.length());
    }

    // Phone login

    /** A one-click request's token and the gateways to ask, all on this server. */
    private static synchronized JSONObject phoneGwUrl(Request request) throws Exception {
        String token = "ock" + (++serial);
        oneClickTokens.add(token);
        JSONObject gateway = new JSONObject().put("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/phone/gateway");
        return answer(0, "ok").put("token", token).put("urlList", new JSONArray().put(gateway));
    }

    /** The operator gateway: a token for the number of the device that asks. */
    private static synchronized JSONObject phoneGateway(Request request) throws Exception {
        if (simPhone == null) {
            return answer(104001, "no number on this network");
        }
        String gwToken = "gw" + (++serial);
        gatewayTokens.put(gwToken, simPhone);
        return answer(0, "ok").put("gwToken", gwToken);
    }

    /** A grant for the number of the gateway tokens, once per one-click token. */
    private static synchronized JSONObject phoneAccessToken(Request request) throws Exception {
        String phone = tokensPhone(request.query.get("tokenList"));
        if (!oneClickTokens.remove(request.query.get("token")) || phone == null) {
            return answer(104004, "one-click token or gateway tokens unknown");
        }
        String msgId = "msg" + (++serial);
        grants.put(msgId, phone);
        return answer(0, "ok").put("msgID", msgId).put("maskPhone", phone.substring(0, 3) + "****" + phone.substring(7));
    }

    /** The login of a granted number, when the gateway tokens are that number's. */
    private static synchronized JSONObject phoneNumberLogin(Request request) throws Exception {
        String phone = grants.remove(request.query.get("msgID"));
        if (phone == null || !phone.equals(tokensPhone(request.query.get("tokenList")))) {
            return answer(104005, "no grant for these tokens");
        }
        return phoneLogin(phone);
    }

    private static String tokensPhone(String tokenList) {
        for (String token : String.valueOf(tokenList).split(",")) {
            if (gatewayTokens.containsKey(token)) {
                return gatewayTokens.get(token);
            }
        }
        return null;
    }

    /** Sends a code to a mainland mobile number; data.code -1 for any other number. */
    private static synchronized JSONObject smsSend(Request request) throws Exception {
        String phone = String.valueOf(request.query.get("phone"));
        if (!phone.matches("1[3-9]\\d{9}")) {
            return answer(0, "ok").put("data", new JSONObject().put("code", -1).put("msg", "bad number"));
        }
        String code = nextSmsCode != null ? nextSmsCode : String.format("%06d", new Random().nextInt(1000000));
        String seq = "sms" + (++serial);
        smsSent.put(seq, new String[] {phone, code});
        return answer(0, "ok").put("smsSeq", seq).put("data", new JSONObject().put("code", 0).put("messageid", seq)
                .put("msg", "sent").put("session", seq).put("fee_num", 1));
    }

    /** The number's login when the code is the one sent to it with that sending. */
    private static synchronized JSONObject smsVerify(Request request) throws Exception {
        String[] sent = smsSent.get(request.query.get("smsSeq"));
        if (sent == null || !sent[0].equals(request.query.get("phone")) || !sent[1].equals(request.query.get("code"))) {
            return answer(104008, "验证码错误");
        }
        smsSent.remove(request.query.get("smsSeq"));
        return phoneLogin(sent[0]);
    }

    /** A phone player's login: the same open id for the same number, new tokens each time. */
    private static JSONObject phoneLogin(String phone) throws Exception {
        String openId = UUID.nameUUIDFromBytes(("phone:" + phone).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        return answer(0, "ok").put("openid", openId).put("atk", UUID.randomUUID().toString()).put("atk_expire", 7200)
                .put("rtk", UUID.randomUUID().toString()).put("rtk_expire", 30 * 86400).put("pf", "ysdk_phone")
                .put("pfKey", UUID.randomUUID().toString()).put("regChannel", "");
    }

    // Cloud login

    /** A ticket for the player whose host token this is; extra.first is 1 at the player's first login. */
    private static synchronized JSONObject cloudFreeLogin(Request request) throws Exception {
        String openId = request.query.get("openid");
        if (!String.valueOf(request.query.get("token")).equals(cloudTokens.get(openId))) {
            return answer(1, "bad cloud token").put("errorCode", 103103);
        }
        int first = cloudPlayers.add(openId) ? 1 : 0;
        return answer(0, "ok").put("ticket", UUID.randomUUID().toString())
                .put("extra", new JSONObject().put("first", first).put("regChannel", "cloud"));
    }

    /** The QQ login of the player whose host token this is. */
    private static synchronized JSONObject cloudGameInnerLogin(Request request) throws Exception {
        String openId = request.query.get("openid");
        String token = String.valueOf(request.query.get("token"));
        if (!token.equals(cloudTokens.get(openId))) {
            return answer(103103, "bad cloud token");
        }
        return answer(0, "ok").put("openid", openId).put("atk", token).put("atk_expire", 7200)
                .put("pay_token", UUID.randomUUID().toString()).put("pf", "cloud_qq").put("pfKey", UUID.randomUUID().toString());
    }

    /** A QQ user as the QQ platform knows them: the access token the QQ app grants and the nick name. */
    public static synchronized void addQQUser(String openId, String accessToken, String nickName) {
        qqTokens.put(openId, accessToken);
        nickNames.put(openId, nickName);
    }

    /** 0 registered under a real name, 1 not registered, 2 must register now. */
    public static synchronized void setRealNameStatus(String openId, int status) {
        realNameStatus.put(openId, status);
    }

    public static synchronized void setVisitorSwitch(int value) {
        visitorSwitch = value;
    }

    /** The instruction the user's next login answer carries. */
    public static synchronized void setLoginInstruction(String openId, JSONObject instruction) {
        loginInstructions.put(openId, new JSONArray().put(instruction));
    }

    /** The instruction the user's next play-time answer carries. */
    public static synchronized void setTimeInstruction(String openId, JSONObject instruction) {
        timeInstructions.put(openId, new JSONArray().put(instruction));
    }

    public static synchronized List<JSONObject> executed() {
        return new ArrayList<>(executed);
    }

    private static <T> T take(Map<String, T> held, String openId) {
        T value = held.remove(openId);
        return value != null ? value : held.remove("*");
    }

    private static int statusOf(String openId) {
        Integer status = realNameStatus.get(openId);
        if (status == null) {
            status = realNameStatus.get("*");
        }
        return status == null ? 0 : status;
    }

    private static String md5Hex(String text) throws Exception {
        StringBuilder out = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    /** The answer of a passed login check, in the fields the SDK reads. */
    private static JSONObject checked(Request request, String openId, String key, String pfPrefix) throws Exception {
        boolean first = !regChannels.containsKey(openId);
        if (first) {
            regChannels.put(openId, request.query.getOrDefault("channel", ""));
        }
        JSONObject judge = new JSONObject().put("realname_status", statusOf(openId));
        JSONArray instructions = take(loginInstructions, openId);
        if (instructions != null) {
            judge.put("instructions", instructions);
        }
        return answer(0, "ok").put("first", first ? 1 : 0).put("openid", openId).put("openkey", key)
                .put("pf", pfPrefix + "-" + request.query.getOrDefault("channel", "")).put("pfKey", md5Hex(openId + key))
                .put("regChannel", regChannels.get(openId)).put("judgeLoginData", judge.toString())
                .put("visitorLoginData", new JSONObject().put("visitor_switch", visitorSwitch).toString());
    }

    /** The guest of a device: the open id follows from the guest id, the key is new each login. */
    private static synchronized JSONObject guestLogin(Request request) throws Exception {
        String guestId = request.query.get("guest_id");
        if (guestId == null || guestId.isEmpty()) {
            return answer(3000, "guest_id missing");
        }
        return checked(request, "G" + md5Hex(guestId).substring(0, 16).toUpperCase(), md5Hex(guestId + System.nanoTime()), "desktop_m_guest");
    }

    /** A QQ login passes when its access token is the one the QQ platform granted the user. */
    private static synchronized JSONObject qqCheckLogin(Request request) throws Exception {
        String openId = request.query.get("openid");
        String token = request.query.get("access_token");
        if (openId == null || token == null || !token.equals(qqTokens.get(openId))) {
            return answer(101001, "qq access token invalid");
        }
        return checked(request, openId, token, "qq_m_qq");
    }

    private static synchronized JSONObject qqUserInfo(Request request) throws Exception {
        JSONObject body = new JSONObject(request.body);
        String openId = body.optString("openid");
        if (!body.optString("access_token").equals(qqTokens.get(openId))) {
            return answer(101001, "qq access token invalid");
        }
        String picture = "https://qq.example/avatar/" + openId;
        return answer(0, "ok").put("openid", openId).put("nickname", nickNames.get(openId))
                .put("small_url", picture + "/30").put("middle_url", picture + "/50").put("big_url", picture + "/100");
    }

    /** Adds the reported seconds to the user's day and answers the total and any held instruction. */
    private static synchronized JSONObject playTime(Request request) throws Exception {
        JSONObject body = new JSONObject(request.body);
        String openId = body.optString("openid");
        int total = playTime.getOrDefault(openId, 0) + body.optInt("play_seconds");
        playTime.put(openId, total);
        JSONObject out = answer(0, "ok").put("play_time", total);
        JSONArray instructions = take(timeInstructions, openId);
        if (instructions != null) {
            out.put("instructions", instructions);
        }
        return out;
    }

    private static synchronized JSONObject reportExecute(Request request) throws Exception {
        JSONObject body = new JSONObject(request.body);
        if (body.optString("openid").isEmpty()) {
            return answer(1003, "openid missing");
        }
        executed.add(body);
        return answer(0, "ok");
    }

    private static synchronized JSONObject certification(Request request) throws Exception {
        String openId = new JSONObject(request.body).optString("openid");
        if (openId.isEmpty()) {
            return answer(1003, "openid missing");
        }
        return answer(0, "ok").put("realname_status", statusOf(openId));
    }

    /** Encodes a billing request, a JSON object for the app's own offer, for the app store app to read. */
    private static JSONObject encodePay(Request request) throws Exception {
        JSONObject pay;
        try {
            pay = new JSONObject(request.body);
        } catch (org.json.JSONException e) {
            return answer(1101, "pay request is not JSON");
        }
        if (!pay.optString("offerId").equals(request.query.get("offerid"))) {
            return answer(1102, "pay request is not for offer " + request.query.get("offerid"));
        }
        return answer(0, "ok").put("pay_info", java.util.Base64.getEncoder().encodeToString(request.body.getBytes(StandardCharsets.UTF_8)));
    }

    // Floating window and immersive icon

    /** The floating window's menu tabs: id, title, url and red. */
    public static synchronized void setIconTabs(JSONArray tabs) {
        iconTabs = tabs;
    }

    /** The icon's look: default, active and info pictures, durations by key, width and height. */
    public static synchronized void setIconLook(JSONObject look) {
        iconLook = look;
    }

    /** The immersive icon's features: tag, inner_tag, url, red and red_key; null, none served. */
    public static synchronized void setIconFeatures(JSONArray features) {
        iconFeatures = features;
    }

    /** The items with the user's open id and platform added to each url. */
    private static JSONArray forUser(JSONArray items, Request request) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = new JSONObject(items.getJSONObject(i).toString());
            String url = item.getString("url");
            item.put("url", url + (url.contains("?") ? "&" : "?") + "openid=" + request.query.get("openid")
                    + "&platform=" + request.query.get("platform"));
            out.put(item);
        }
        return out;
    }

    private static synchronized JSONObject iconConfig(Request request) throws Exception {
        if (request.query.getOrDefault("openid", "").isEmpty()) {
            return answer(1003, "openid missing");
        }
        return answer(0, "ok").put("tabs", forUser(iconTabs, request)).put("icon", iconLook);
    }

    private static synchronized JSONObject iconFeatures(Request request) throws Exception {
        if (request.query.getOrDefault("openid", "").isEmpty() || request.query.getOrDefault("token", "").isEmpty()) {
            return answer(1003, "openid or token missing");
        }
        if (iconFeatures == null) {
            return answer(2001, "no features for this app");
        }
        return answer(0, "ok").put("features", forUser(iconFeatures, request));
    }

    /** The login ad the server serves: picture, page, and the time it may show in (ms). */
    public static synchronized void setAd(String imageUrl, String actionUrl, long startTime, long endTime) throws Exception {
        ad = new JSONObject().put("image_url", imageUrl).put("action_url", actionUrl)
                .put("start_time", startTime).put("end_time", endTime);
    }

    /** The ad for the asking app, or an answer without one. */
    private static synchronized JSONObject adInfo(Request request) throws Exception {
        if (request.query.get("openappid") == null) {
            return answer(1201, "openappid missing");
        }
        JSONObject out = answer(0, "ok");
        return ad == null ? out : out.put("ad", ad);
    }

    private static JSONObject wxError(int errorCode, String msg) throws Exception {
        return answer(1, msg).put("errorCode", errorCode);
    }

    /** WX's code for its user's tokens; a code serves once. */
    private static synchronized JSONObject wxCodeLogin(Request request) throws Exception {
        String openId = wxCodes.remove(request.query.get("code"));
        return openId == null ? wxError(100102, "code unknown or used") : wxGrant(openId, "rtk-" + (++wxSerial), request);
    }

    /**
     * The user's tokens checked: the refresh token must be one granted, and with isCheckATK=1 the
     * access token its current one. Answers a new access token for the grant.
     */
    private static synchronized JSONObject wxVerifyLogin(Request request) throws Exception {
        String rtk = request.query.get("rtk");
        String[] grant = wxGrants.get(rtk);
        if (grant == null) {
            return wxError(100101, "refresh token unknown");
        }
        if ("1".equals(request.query.get("isCheckATK")) && !wxAtkValid(grant, grant[0], request.query.get("atk"))) {
            return wxError(100101, "access token expired or unknown");
        }
        return wxGrant(grant[0], rtk, request);
    }

    private static boolean wxAtkValid(String[] grant, String openId, String atk) {
        return grant[0].equals(openId) && grant[1].equals(atk) && Long.parseLong(grant[2]) > System.currentTimeMillis();
    }

    /** A new access token for the grant, with the login check's answer for the user. */
    private static JSONObject wxGrant(String openId, String rtk, Request request) throws Exception {
        String atk = "atk-" + (++wxSerial);
        wxGrants.put(rtk, new String[]{openId, atk, String.valueOf(System.currentTimeMillis() + WX_ATK_SECONDS * 1000)});
        return checked(request, openId, atk, "wechat_wx").put("errorCode", 0).put("atk", atk).put("atk_expire", WX_ATK_SECONDS)
                .put("rtk", rtk).put("nick_name", wxUsers.getOrDefault(openId, new String[]{openId})[0]);
    }

    /** The profile of the user whose access token is given. */
    private static synchronized JSONObject wxUserInfo(Request request) throws Exception {
        String openId = request.query.get("openid");
        if (wxGrants.values().stream().noneMatch(g -> wxAtkValid(g, openId, request.query.get("atk")))) {
            return wxError(100101, "access token expired or unknown");
        }
        String[] user = wxUsers.getOrDefault(openId, new String[]{openId, ""});
        return answer(0, "ok").put("openid", openId).put("nickname", user[0]).put("headimgurl", user[1]);
    }

    /** Without an id, a new QR code (a PNG, base64) for its id; with one, WX's code once it was scanned. */
    private static synchronized JSONObject wxQrCode(Request request) throws Exception {
        String uuid = request.query.getOrDefault("uuid", "");
        if (uuid.isEmpty()) {
            uuid = "qr-" + (++wxSerial);
            wxQrCodes.put(uuid, "");
            return answer(0, "ok").put("uuid", uuid).put("qrcode", qrCode("wxqr:" + uuid));
        }
        String code = wxQrCodes.get(uuid);
        return code == null ? wxError(100103, "QR code unknown") : answer(0, "ok").put("uuid", uuid).put("code", code);
    }

    // Message box

    /** The messages a scene serves: message_id, title, text, push_button_*, show_*, end_time (s). */
    public static synchronized void setMessages(String scene, JSONArray messages) {
        sceneMessages.put(scene, messages);
    }

    /** The toasts and pop windows (data_v2) a scene serves. */
    public static synchronized void setToasts(String scene, JSONArray toasts) {
        sceneToasts.put(scene, toasts);
    }

    /** The pay notice the login scene serves: pay_enable and a message. */
    public static synchronized void setPayData(JSONObject notice) {
        payData = notice;
    }

    /** The ret of membership operations; 0 serves them. */
    public static synchronized void setMemberRet(int ret) {
        memberRet = ret;
    }

    /** The queries of each request the message box's routes took, in order. */
    public static synchronized List<Map<String, String>> asked(String path) {
        return new ArrayList<>(asked.getOrDefault(path, List.of()));
    }

    private static JSONObject checkPlayer(Request request, String tokenKey) throws Exception {
        asked.computeIfAbsent(request.path, k -> new ArrayList<>()).add(request.query);
        if (request.query.getOrDefault("openid", "").isEmpty() || request.query.getOrDefault(tokenKey, "").isEmpty()) {
            return answer(1003, "openid or token missing");
        }
        return null;
    }

    /** The scene's messages less those whose ids the request says are used up; its toasts; the pay notice at login. */
    private static synchronized JSONObject messages(Request request) throws Exception {
        JSONObject refused = checkPlayer(request, "token");
        if (refused != null) {
            return refused;
        }
        String scene = request.query.get("scene");
        Set<String> used = new HashSet<>(List.of(request.query.getOrDefault("used_ids", "").split("_")));
        JSONArray held = sceneMessages.getOrDefault(scene, new JSONArray());
        JSONArray data = new JSONArray();
        for (int i = 0; i < held.length(); i++) {
            if (!used.contains(held.getJSONObject(i).optString("message_id"))) {
                data.put(held.getJSONObject(i));
            }
        }
        JSONObject out = answer(0, "ok").put("data", data.toString());
        if (sceneToasts.containsKey(scene)) {
            out.put("data_v2", sceneToasts.get(scene).toString());
        }
        if (payData != null && "login".equals(scene)) {
            out.put("pay_data", payData.toString());
        }
        return out;
    }

    /** Operation 1 answers the player's membership in data.info; 3 makes the player a member. */
    private static synchronized JSONObject member(Request request) throws Exception {
        JSONObject refused = checkPlayer(request, "token");
        if (refused != null || memberRet != 0) {
            return refused != null ? refused : answer(memberRet, "membership service refused");
        }
        String openId = request.query.get("openid");
        if ("3".equals(request.query.get("op"))) {
            members.add(openId);
        }
        String flag = members.contains(openId) ? "1" : "0";
        return answer(0, "ok").put("data", new JSONObject().put("info",
                new JSONObject().put("OpenVipFlag", flag).put("IVipPayFlag", flag).toString()));
    }

    /** A coupon of a popup config, once per player. */
    private static synchronized JSONObject payPageCoupon(Request request) throws Exception {
        JSONObject refused = checkPlayer(request, "access_token");
        if (refused != null) {
            return refused;
        }
        if (Integer.parseInt(request.query.getOrDefault("popup_conf_id", "0")) <= 0) {
            return answer(2002, "no such coupon");
        }
        if (!couponsClaimed.add(request.query.get("openid") + ":" + request.query.get("popup_conf_id"))) {
            return answer(2001, "coupon already received");
        }
        return answer(0, "ok");
    }

    private static synchronized JSONObject privilege(Request request) throws Exception {
        JSONObject refused = checkPlayer(request, "access_token");
        return refused != null ? refused : answer(0, "ok").put("member", members.contains(request.query.get("openid")));
    }

    /** A QR code of the text: a 200 px PNG, base64. */
    private static String qrCode(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    // Share

    /** The largest image upload the server takes, in bytes. */
    public static synchronized void setMaxUploadBytes(int bytes) {
        maxUploadBytes = bytes;
    }

    /** Serves the PNG at /share/image/name; answers its URL. */
    public static synchronized String putImage(String name, byte[] png) {
        shareImages.put(name, png);
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/share/image/" + name;
    }

    /** A player's share image (a base64 PNG in the body's "image"), kept and served back at the imageUrl answered. */
    private static synchronized JSONObject uploadImage(Request request) throws Exception {
        if (request.query.getOrDefault("openid", "").isEmpty()) {
            return answer(1, "no player").put("errorCode", 1003);
        }
        byte[] png = Base64.getDecoder().decode(new JSONObject(request.body).optString("image"));
        if (png.length < 8 || png[1] != 'P' || png[2] != 'N' || png[3] != 'G') {
            return answer(1, "not a PNG image").put("errorCode", 1101);
        }
        if (png.length > maxUploadBytes) {
            return answer(1, "image too large").put("errorCode", 1102);
        }
        return answer(0, "ok").put("imageUrl", putImage("share-" + (++serial) + ".png", png));
    }

    /** The game's download link for the request's app and channel, and its QR code. */
    private static synchronized JSONObject downloadQrCode(Request request) throws Exception {
        String link = "https://download.example/game?appid=" + request.query.get("appid") + "&channel=" + request.query.get("channel");
        return answer(0, "ok").put("url", link).put("qrcode", qrCode(link));
    }

    private static void serveImage(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] png;
        synchronized (SdkBackend.class) {
            png = shareImages.get(path.substring(path.lastIndexOf('/') + 1));
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(png == null ? 404 : 200, png == null ? -1 : png.length);
        if (png != null) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(png);
            }
        }
        exchange.close();
    }
}
