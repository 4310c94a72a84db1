/*
 * Stand-in for the cloud gaming SDK. Here the game runs on no cloud host unless a test says so
 * (setCloudGameEnv). A test may leave out its native library (setNativeLibraryMissing): sending
 * an event then fails to link. The events the game sends are kept for a test to read; a test
 * hands in what the host would send (deliverClientEvent). As the player's device would, it answers the game's
 * phone one-click request: it fetches each gateway URL of the request and sends back the tokens.
 */
package com.tencent.gamematrixsdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CgSdk {
    private static final CgSdk instance = new CgSdk();
    private static boolean cloudGameEnv;
    private static boolean nativeLibraryMissing;
    private final List<String> sentEvents = new ArrayList<>();
    private CgSdkEvent listener;

    public static CgSdk getInstance() {
        return instance;
    }

    public static void setCloudGameEnv(boolean cloud) {
        cloudGameEnv = cloud;
    }

    public static void setNativeLibraryMissing(boolean missing) {
        nativeLibraryMissing = missing;
    }

    public boolean isCloudGameEnv() {
        return cloudGameEnv;
    }

    public void register(CgSdkEvent listener) {
        this.listener = listener;
    }

    public void init() {
        if (!cloudGameEnv) {
            throw new IllegalStateException("not on a cloud host");
        }
    }

    public synchronized void sendGameEvent(String event) {
        if (nativeLibraryMissing) {
            throw new UnsatisfiedLinkError("no native library of the cloud gaming SDK");
        }
        sentEvents.add(event);
        try {
            JSONObject json = new JSONObject(event);
            if ("CG_YSDK_PHONE_OAUTH_GET_GW_TOKEN_LIST".equals(json.optString("event"))) {
                answerPhoneOauth(json.getJSONObject("params"));
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("bad game event " + event, e);
        }
    }

    public synchronized List<String> sentEvents() {
        return new ArrayList<>(sentEvents);
    }

    /** What the cloud host sends the game, as the SDK would hand it on. */
    public void deliverClientEvent(String event) {
        listener.onClientEvent(event);
    }

    private void answerPhoneOauth(final JSONObject request) {
        new Thread(() -> {
            JSONArray tokens = new JSONArray();
            JSONArray urls = request.optJSONArray("urlList");
            for (int i = 0; urls != null && i < urls.length(); i++) {
                try (InputStream in = new URL(urls.getJSONObject(i).getString("url")).openStream()) {
                    String token = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).optString("gwToken");
                    if (!token.isEmpty()) {
                        tokens.put(token);
                    }
                } catch (Exception ignored) {
                    // that gateway gave no token
                }
            }
            try {
                JSONObject params = new JSONObject().put("ret", tokens.length() > 0 ? 0 : 1)
                        .put("token", request.optString("token")).put("gwTokenList", tokens);
                deliverClientEvent(new JSONObject().put("event", "CG_YSDK_PHONE_OAUTH_LOGIN_EVENT").put("params", params).toString());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }).start();
    }
}
