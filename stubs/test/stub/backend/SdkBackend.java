/*
 * Stand-in for the SDK's backend server: a small HTTP server on 127.0.0.1, at the port of the
 * app's own setting (YSDK_URL in src/main/assets/ysdkconf.ini). Each route answers JSON computed
 * from the request and from what the server holds: the per-app config it serves and the events it
 * was sent.
 */
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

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

    static {
        routes.put("/config", SdkBackend::config);
        routes.put("/report", SdkBackend::report);
    }

    public static synchronized void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Starts serving, if not already; a new start holds no events and no app switches. */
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
}
