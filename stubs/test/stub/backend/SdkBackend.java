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
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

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

    static {
        routes.put("/config", SdkBackend::config);
        routes.put("/report", SdkBackend::report);
        // WX login
        routes.put("/auth/wx_code_login", SdkBackend::wxCodeLogin);
        routes.put("/auth/wx_verify_login", SdkBackend::wxVerifyLogin);
        routes.put("/relation/wx_user_info", SdkBackend::wxUserInfo);
        routes.put("/auth/wx_qrcode", SdkBackend::wxQrCode);
    }

    public static synchronized void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Starts serving, if not already; a new start holds no events and no app switches (the WX users it knows stay). */
    public static synchronized void start() throws Exception {
        events.clear();
        appSwitches.clear();
        if (server != null) {
            return;
        }
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/ysdkconf.ini")) {
            settings.load(in);
        }
        int port = URI.create(settings.getProperty("YSDK_URL")).getPort();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", SdkBackend::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static synchronized void setAppSwitch(String appId, String key, boolean value) throws Exception {
        appSwitches.computeIfAbsent(appId, k -> new JSONObject()).put(key, value);
    }

    public static synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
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

    private static JSONObject wxGrant(String openId, String rtk, Request request) throws Exception {
        boolean first = wxGrants.values().stream().noneMatch(g -> g[0].equals(openId));
        String atk = "atk-" + (++wxSerial);
        wxGrants.put(rtk, new String[]{openId, atk, String.valueOf(System.currentTimeMillis() + WX_ATK_SECONDS * 1000)});
        String channel = request.query.getOrDefault("channel", "");
        return answer(0, "ok").put("errorCode", 0).put("openid", openId).put("atk", atk).put("atk_expire", WX_ATK_SECONDS)
                .put("rtk", rtk).put("first", first ? 1 : 0).put("regChannel", channel).put("pf", "wechat_wx-" + channel)
                .put("pfKey", Integer.toHexString((openId + atk).hashCode())).put("nick_name", wxUsers.getOrDefault(openId, new String[]{openId})[0]);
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
            BitMatrix matrix = new QRCodeWriter().encode("wxqr:" + uuid, BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 200; x++) {
                for (int y = 0; y < 200; y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return answer(0, "ok").put("uuid", uuid).put("qrcode", Base64.getEncoder().encodeToString(png.toByteArray()));
        }
        String code = wxQrCodes.get(uuid);
        return code == null ? wxError(100103, "QR code unknown") : answer(0, "ok").put("uuid", uuid).put("code", code);
    }
}
