/*
 * Posts a request body that was packed once, at construction, to the update server, on a new
 * thread. The outcome goes to the subclass's onFinished on that same thread. mPostData holds the
 * packed bytes, and ProtocolHelper.startNewTask passes them back into sendRequest. The static
 * accepted helper turns the response bytes and the code into an unpacked Response.
 */
package com.tencent.tmassistantbase.network;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmassistantbase.common.ProtocolPackage;
import com.tencent.tmassistantbase.jce.Response;
import com.tencent.tmassistantbase.util.XLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One POST of packed JCE to the update server, on a thread of its own; onFinished gets the answer
 * there, with errorCode 0, the HTTP status, or -1 when no answer came.
 */
public abstract class PostHttpRequest {
    private static final String TAG = "PostHttpRequest";
    private static final int TIMEOUT_MS = 15000;
    /** What ProtocolHelper.startNewTask sends. */
    final byte[] mPostData;

    protected PostHttpRequest() {
        mPostData = null;
    }

    protected PostHttpRequest(JceStruct request) {
        // The struct is wrapped into a protocol request and then into POST bytes here, once, so
        // every send of this object posts the same bytes.
        mPostData = ProtocolPackage.buildPostData(ProtocolPackage.buildRequest(request));
    }

    public void sendRequest(final byte[] postData) {
        // Each call starts a fresh thread, so onFinished never runs on the caller's thread. For
        // that reason UploadApkHttpRequest posts its outcome to a handler as a message.
        new Thread(() -> post(postData), "selfupdate_http").start();
    }

    private void post(byte[] postData) {
        byte[] response = null;
        // Starts at -1, so a failure before any status is read reports -1.
        int errorCode = -1;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(ProtocolHelper.getInstance().getServerUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(postData);
            }
            // A status other than 200, for example 404, stays as the code, and response stays
            // null.
            errorCode = connection.getResponseCode();
            if (errorCode == HttpURLConnection.HTTP_OK) {
                // 200 becomes 0, the value that accepted checks for.
                errorCode = 0;
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    // Reads 8 KB at a time until end of stream and keeps the whole body in memory.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        bytes.write(buffer, 0, n);
                    }
                }
                response = bytes.toByteArray();
            }
        } catch (IOException | RuntimeException e) {
            XLog.e(TAG, "post failed: " + e);
            // Reset to -1 even when a status was already read. For example, a 200 whose body read
            // fails gives -1 and a null response, not 0.
            errorCode = -1;
        } finally {
            if (connection != null) {
                // The connection is closed before onFinished runs, so the callback never holds it
                // open.
                connection.disconnect();
            }
        }
        // Reached exactly once per post, after the finally block, whatever happened.
        onFinished(postData, response, errorCode);
    }

    protected abstract void onFinished(byte[] postData, byte[] response, int errorCode);

    /** The server's answer when it took the request (ret 0), else null. */
    static Response accepted(byte[] response, int errorCode) {
        // Unpacks only on code 0. For example, code 500 gives null without unpacking, and code 0
        // with a packet whose ret is 1 also gives null.
        Response packet = errorCode == 0 ? ProtocolPackage.unpackPackage(response) : null;
        return packet == null || packet.ret != 0 ? null : packet;
    }
}
