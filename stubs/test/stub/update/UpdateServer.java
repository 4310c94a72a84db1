/*
 * Stand-in for the self-update client's update server: an HTTP server on 127.0.0.1 at the port of
 * the app's own setting (YSDK_SELF_UPDATE_URL in src/main/assets/ysdkconf.ini). It takes the
 * client's JCE posts (the update check, the digest upload, the hot SDK patch check) and answers
 * each from what it is sent and what it holds: the newest version of each app (putApp; the store
 * app's too, which the client pre-downloads), the digests uploaded for each installed APK, and the
 * newest SDK patch (putHotPatch). A check of an APK whose digests it holds gets a patch made
 * against them (the format the patch engine reads); any other gets the whole APK and a request
 * for the digests.
 * The files it names are served under /file/, a Range request ("bytes=N-") getting the rest of the
 * file (206) or, past its end, 416.
 */
package stub.update;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceStruct;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.tmassistantbase.jce.ApkFileInfo;
import com.tencent.tmassistantbase.jce.AppInfoForUpdate;
import com.tencent.tmassistantbase.jce.AppUpdateInfo;
import com.tencent.tmassistantbase.jce.CheckAppUpdateRequest;
import com.tencent.tmassistantbase.jce.CheckAppUpdateResponse;
import com.tencent.tmassistantbase.jce.FileInfoV2;
import com.tencent.tmassistantbase.jce.GetHotSdkUpdateResponse;
import com.tencent.tmassistantbase.jce.Request;
import com.tencent.tmassistantbase.jce.Response;
import com.tencent.tmassistantbase.jce.SdkInfo;
import com.tencent.tmassistantbase.jce.UploadApkRequest;
import com.tencent.tmselfupdatesdk.model.ApkUpdateDetail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Keeps all its state in static fields that every test in the JVM shares. start() empties that
 * state even when a server is already running on the port. Each answer is built under the class
 * lock, so requests are answered one at a time.
 */
public class UpdateServer {
    private static class App {
        int versionCode;
        String versionName;
        String newFeature;
        byte[] apk;
    }

    private static HttpServer server;
    private static String base;
    private static final Map<String, App> apps = new HashMap<>();
    /** Uploaded digests by package name and cut-EOCD MD5. */
    private static final Map<String, ApkFileInfo> digests = new HashMap<>();
    private static final Map<String, byte[]> files = new HashMap<>();
    private static final List<String> requests = new ArrayList<>();
    private static SdkInfo hotPatch;

    /** Starts serving, if not already; a new start holds nothing. */
    public static synchronized void start() throws Exception {
        apps.clear();
        digests.clear();
        files.clear();
        requests.clear();
        hotPatch = null;
        if (server != null) {
            return;
        }
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/ysdkconf.ini")) {
            settings.load(in);
        }
        int port = URI.create(settings.getProperty("YSDK_SELF_UPDATE_URL")).getPort();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", UpdateServer::handle);
        server.start();
        base = "http://127.0.0.1:" + port;
    }

    /** Stops serving; the stop waits for a request being answered, which takes this class's lock, so it is not held. */
    public static void stop() {
        HttpServer running;
        synchronized (UpdateServer.class) {
            running = server;
            server = null;
        }
        if (running != null) {
            running.stop(0);
        }
    }

    public static synchronized void putApp(String packageName, int versionCode, String versionName, String newFeature, byte[] apk) {
        App app = new App();
        app.versionCode = versionCode;
        app.versionName = versionName;
        app.newFeature = newFeature;
        app.apk = apk;
        apps.put(packageName, app);
    }

    public static synchronized void putHotPatch(SdkInfo sdk, byte[] patch) {
        hotPatch = sdk;
        files.put(sdk.name + "-" + sdk.versionCode + ".sdkpatch", patch);
    }

    /** The requests' names (CheckAppUpdate, UploadApk, GetHotSdkUpdate) in the order they came. */
    public static synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The digests last uploaded for the package; null when none. */
    public static synchronized ApkFileInfo digests(String packageName) {
        ApkFileInfo found = null;
        for (ApkFileInfo info : digests.values()) {
            found = info.packageName.equals(packageName) ? info : found;
        }
        return found;
    }

    private static void handle(HttpExchange exchange) {
        byte[] out;
        int status = 200;
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (UpdateServer.class) {
                if (path.startsWith("/file/")) {
                    out = files.get(path.substring(6));
                    status = out == null ? 404 : 200;
                    String range = exchange.getRequestHeaders().getFirst("Range"); // only "bytes=N-" is asked
                    if (out != null && range != null) {
                        // Here a Range of bytes=N-M is answered from N to the file's end, where
                        // HTTP serves only N through M. A suffix range such as bytes=-N leaves an
                        // empty number to parse and gets 500.
                        int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
                        status = from < out.length ? 206 : 416;
                        exchange.getResponseHeaders().set("Content-Range", (from < out.length ? "bytes " + from + "-" + (out.length - 1) : "bytes *") + "/" + out.length);
                        out = from < out.length ? Arrays.copyOfRange(out, from, out.length) : null;
                    }
                } else {
                    out = answer(read(body, new Request())).toByteArray();
                }
            }
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        try {
            exchange.sendResponseHeaders(status, out == null ? -1 : out.length);
            if (out != null) {
                try (OutputStream body = exchange.getResponseBody()) {
                    body.write(out);
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            exchange.close();
        }
    }

    private static <T extends JceStruct> T read(byte[] bytes, T struct) {
        struct.readFrom(new JceInputStream(bytes));
        return struct;
    }

    private static Response answer(Request request) throws Exception {
        requests.add(request.head.funcName);
        Response response = new Response();
        switch (request.head.funcName) {
            case "CheckAppUpdate":
                response.body = check(read(request.body, new CheckAppUpdateRequest())).toByteArray();
                break;
            case "UploadApk":
                for (ApkFileInfo apk : read(request.body, new UploadApkRequest()).apkFileInfoList) {
                    digests.put(apk.packageName + "/" + apk.manifestMd5, apk);
                }
                break;
            case "GetHotSdkUpdate":
                GetHotSdkUpdateResponse hot = new GetHotSdkUpdateResponse();
                SdkInfo sent = request.head.sdkInfo;
                if (hotPatch != null && hotPatch.name.equals(sent.name) && hotPatch.versionCode > sent.versionCode) {
                    hot.sdkInfo = hotPatch;
                    hot.downloadUrl = base + "/file/" + hotPatch.name + "-" + hotPatch.versionCode + ".sdkpatch";
                }
                response.body = hot.toByteArray();
                break;
            default:
                response.ret = -1;
        }
        return response;
    }

    private static CheckAppUpdateResponse check(CheckAppUpdateRequest request) throws Exception {
        CheckAppUpdateResponse response = new CheckAppUpdateResponse();
        for (AppInfoForUpdate installed : request.appInfoForUpdateList) {
            ApkUpdateDetail detail = new ApkUpdateDetail();
            detail.packageName = installed.packageName;
            App app = apps.get(installed.packageName);
            if (app != null && app.versionCode > installed.versionCode) {
                detail.versionCode = app.versionCode;
                detail.versionName = app.versionName;
                detail.newFeature = app.newFeature;
                detail.newApkSize = app.apk.length;
                detail.overwriteChannelid = 1;
                ApkFileInfo old = digests.get(installed.packageName + "/" + installed.cutEocdMd5);
                String name = installed.packageName + "-" + app.versionCode;
                if (old != null) {
                    byte[] patch = patch(app.apk, old);
                    name += "-" + installed.cutEocdMd5 + ".patch";
                    detail.updateMethod = 2;
                    detail.patchSize = patch.length;
                    files.put(name, patch);
                } else {
                    name += ".apk";
                    detail.updateMethod = 1;
                    files.put(name, app.apk);
                    AppUpdateInfo wanted = new AppUpdateInfo();
                    wanted.packageName = installed.packageName;
                    wanted.apkId = installed.versionCode;
                    response.needUploadApkList.add(wanted);
                }
                detail.url = base + "/file/" + name;
            }
            response.appUpdateDetailList.add(detail);
        }
        return response;
    }

    /**
     * The new APK as a patch against the installed one: each entry whose stored data has the
     * digest of one in the installed APK is taken from there (type 2), any other is carried (type 1).
     */
    private static byte[] patch(byte[] apk, ApkFileInfo old) throws Exception {
        ByteBuffer zip = ByteBuffer.wrap(apk).order(ByteOrder.LITTLE_ENDIAN);
        int eocd = apk.length - 22;
        while (zip.getInt(eocd) != 0x06054b50 || (zip.getShort(eocd + 20) & 0xFFFF) != apk.length - eocd - 22) {
            eocd--;
        }
        TreeMap<Integer, Integer> sizes = new TreeMap<>(); // local header offset -> compressed size
        for (int at = zip.getInt(eocd + 16); zip.getInt(at) == 0x02014b50; ) {
            sizes.put(zip.getInt(at + 42), zip.getInt(at + 20));
            at += 46 + (zip.getShort(at + 28) & 0xFFFF) + (zip.getShort(at + 30) & 0xFFFF) + (zip.getShort(at + 32) & 0xFFFF);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int end = 0;
        for (Map.Entry<Integer, Integer> entry : sizes.entrySet()) {
            int header = entry.getKey();
            int nameLength = zip.getShort(header + 26) & 0xFFFF;
            int data = header + 30 + nameLength + (zip.getShort(header + 28) & 0xFFFF);
            int size = entry.getValue();
            String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Arrays.copyOfRange(apk, data, data + size))));
            FileInfoV2 same = old.fileInfos.get(new String(apk, header + 30, nameLength, StandardCharsets.UTF_8));
            boolean copy = same != null && same.md5.equals(md5);
            int descriptor = (zip.getShort(header + 6) & 8) != 0 ? 16 : 0;
            out.write(copy ? 2 : 1);
            out.write(apk, header, data - header);
            out.write(apk, data + size, descriptor);
            if (copy) {
                out.writeLong(same.offset);
            } else {
                out.write(apk, data, size);
            }
            end = data + size + descriptor;
        }
        out.write(0);
        out.write(apk, end, apk.length - end);
        return bytes.toByteArray();
    }
}
