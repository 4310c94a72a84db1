/*
 * Fetches every gateway URL in turn on the TaskExecutor, keeps each non-empty gwToken from the
 * JSON replies, and posts the list to the main looper.
 */
package com.tencent.ysdk.shell;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import com.tencent.ysdk.libware.file.Logger;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks each operator gateway, from this device, for its token of the device's number; the tokens
 * got go to the callback on the main thread.
 */
public class GatewayUrlResolver {
    public interface Callback {
        void onResolved(List<String> gwTokenList);
    }

    public void resolve(final List urls, final Callback callback) {
        TaskExecutor.getInstance().execute(() -> {
            final List<String> tokens = new ArrayList<>();
            for (Object item : urls) {
                // Items are cast to UrlItem inside the try, so a wrong item type, a network error
                // or bad JSON skips only that gateway.
                try (InputStream in = new URL(((UrlItem) item).url).openStream()) {
                    String token = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).optString("gwToken");
                    if (!token.isEmpty()) {
                        tokens.add(token);
                    }
                } catch (Exception e) {
                    Logger.warn("YSDK.Phone", "gateway gave no token: " + e);
                }
            }
            // Posted even when every gateway failed, in which case the callback hears an empty
            // list.
            new Handler(Looper.getMainLooper()).post(() -> callback.onResolved(tokens));
        });
    }
}
