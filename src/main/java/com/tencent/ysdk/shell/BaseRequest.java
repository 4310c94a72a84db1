/*
 * Runs one HTTP call synchronously on the caller's thread, with 10-second connect and read
 * timeouts, and posts the outcome to the main looper. Each execute ends in exactly one of
 * onResponse or onError. onResponse gets only a 200 whose body parses as JSON. onError gets a
 * connection failure, any other status, or a body that is not JSON, with ERROR_NETWORK as the
 * status wherever no HTTP status applies.
 */
package com.tencent.ysdk.shell;

import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.SdkContext;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A call to the SDK's backend at the settings' URL plus the request's path. The subclass builds
 * the URL and, for a POST, the body; RequestDispatcher runs it off the main thread, and the answer
 * comes back on the main thread through onResponse, or onError when none arrived.
 */
public abstract class BaseRequest {
    /** The error code when the backend could not be reached or answered no JSON. */
    public static final int ERROR_NETWORK = -2;
    private static final int TIMEOUT_MILLIS = 10000;
    private final String path;
    /** Whether the request carries the user's tokens for the backend to check. */
    protected boolean needAuth;
    /** Set by a request that carries no user. */
    protected boolean anonymous;

    protected BaseRequest(String path) {
        this.path = path;
    }

    protected String getBaseUrl() {
        return SdkContext.getInstance().getServerUrl() + path;
    }

    /** The parameters every request carries, each behind "&". */
    protected String getCommonParams(ePlatform platform, String openId) throws Exception {
        SdkContext sdk = SdkContext.getInstance();
        // Each string value is URL-encoded; platform and timestamp are numbers and are added as
        // they are. The leading & lets the whole string be appended to an existing query.
        return "&appid=" + UrlEncoder.encode(sdk.getAppId())
                + "&wxappid=" + UrlEncoder.encode(sdk.getWXAppId())
                + "&offerid=" + UrlEncoder.encode(sdk.getOfferId())
                + "&platform=" + platform.val()
                + "&openid=" + UrlEncoder.encode(openId)
                + "&channel=" + UrlEncoder.encode(sdk.getChannel())
                + "&version=" + UrlEncoder.encode(sdk.getSdkVersion())
                + "&timestamp=" + System.currentTimeMillis();
    }

    /** The route's URL with the current player's common parameters. */
    protected String getPlayerUrl() {
        UserLoginRet login = UserLoginManager.getInstance().getLoginRet();
        try {
            // substring(1) drops the leading & so the parameters can follow the ?; for example,
            // "&appid=1&wxappid=..." becomes "appid=1&wxappid=...". If building them throws,
            // including when there is no login record, the bare route URL is used.
            return getBaseUrl() + "?" + getCommonParams(ePlatform.getEnum(login.platform), login.open_id).substring(1);
        } catch (Exception e) {
            return getBaseUrl();
        }
    }

    protected abstract String getUrl();

    /** The body of a POST; null sends a GET. */
    protected byte[] getPostData() {
        return null;
    }

    protected abstract void onResponse(int statusCode, JsonObjectWrapper response);

    protected abstract void onError(int statusCode, String errorMessage);

    /** Runs the call on this thread and hands its answer to the main thread. */
    void execute() {
        // Stays ERROR_NETWORK until a status arrives, so a failure before any answer reports that
        // code.
        int status = ERROR_NETWORK;
        String body;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(getUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            byte[] post = getPostData();
            if (post != null) {
                // A non-null body switches the connection to POST. Writing the body sends the
                // request; otherwise it is a GET.
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(post);
                }
            }
            status = connection.getResponseCode();
            // Statuses of 400 and above carry their body on the error stream. That stream can be
            // null, which is read as an empty body.
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                body = in == null ? "" : read(in);
            }
        } catch (Exception e) {
            // A failure after the status was read, such as while reading the body, still reports
            // that status.
            deliver(status, null, "network error: " + e);
            return;
        }
        // Only 200 counts as success. Any other status, including other 2xx codes, goes to onError
        // with the body in the message.
        if (status != HttpURLConnection.HTTP_OK) {
            deliver(status, null, "http status " + status + ": " + body);
            return;
        }
        try {
            deliver(status, new JsonObjectWrapper(body), null);
        } catch (Exception e) {
            // A body that JsonObjectWrapper cannot parse is reported as ERROR_NETWORK, not as the
            // 200 that arrived.
            deliver(ERROR_NETWORK, null, "bad answer: " + e);
        }
    }

    private void deliver(final int status, final JsonObjectWrapper json, final String error) {
        // Callbacks always run on the main thread, so they may touch the UI. execute itself has to
        // run off the main thread, where Android refuses network calls.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (json != null) {
                    onResponse(status, json);
                } else {
                    // anonymous only changes this log line.
                    Logger.warn("YSDK_REQUEST", path + (anonymous ? " (anonymous)" : "") + " failed: " + error);
                    onError(status, error);
                }
            }
        });
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Stops when read returns -1. read only returns 0 for a zero-length buffer, so the loop
        // never ends early.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        // The body is always decoded as UTF-8, whatever charset the server declares.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
