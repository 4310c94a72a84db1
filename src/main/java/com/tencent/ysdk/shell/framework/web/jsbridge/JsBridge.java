/*
 * Builds a JSON answer holding code, seqid, method and result, adds any extra data keys to it, and
 * evaluates callback(json) in the WebView on the main thread. The public overloads only fill in
 * defaults. The result-only and result-with-data forms send code 0; the code-only form sends an
 * empty result.
 */
package com.tencent.ysdk.shell.framework.web.jsbridge;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.StringUtils;
import com.tencent.ysdk.shell.TaskExecutor;

import org.json.JSONObject;

import java.util.Map;

/**
 * Answers a page's bridge call: runs callback({code, seqid, method, result, ...}) in the page, on
 * the main thread. Code 0 is success; -2 and -3 are the bridge's errors. No callback, no answer.
 */
public class JsBridge {
    private final WebView webView;

    public JsBridge(WebView webView, Context context) {
        this.webView = webView;
    }

    public void response(String callback, int seqId, String method, String result) {
        response(callback, seqId, method, result, null, 0);
    }

    public void response(String callback, int seqId, String method, int code) {
        response(callback, seqId, method, "", null, code);
    }

    public void response(String callback, int seqId, String method, String result, Map<String, String> data) {
        response(callback, seqId, method, result, data, 0);
    }

    private void response(String callback, int seqId, String method, String result, Map<String, String> data, int code) {
        if (StringUtils.isEmpty(callback) || webView == null) {
            return;
        }
        try {
            JSONObject answer = new JSONObject().put("code", code).put("seqid", seqId).put("method", method).put("result", result);
            if (data != null) {
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    // Extra data is put after the fixed keys, so a data key named code, seqid,
                    // method or result overwrites that field.
                    answer.put(entry.getKey(), entry.getValue());
                }
            }
            // The callback name is used as raw script text. For example, callback "cb" gives
            // cb({...}) with the JSON object's text as its argument.
            final String script = callback + "(" + answer + ")";
            TaskExecutor.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(script, null);
                }
            });
        } catch (Exception e) {
            // On a JSON error the exception is only logged, and the page's callback never runs for
            // that call.
            Logger.error("YSDK_JSBRIDGE", e);
        }
    }
}
