/*
 * Looks up a string resource named after the code in the app's own package. An identifier of 0
 * means there is no such resource, so the text stays null and hasMessage is false.
 */
package com.tencent.ysdk.shell;

import android.content.Context;

import com.tencent.ysdk.shell.framework.SdkContext;

/**
 * The player's text for an error code, from the string "com_tencent_ysdk_error_<code>"; a code
 * without one has no text.
 */
public class ErrorCodeInfo {
    private final String text;

    private ErrorCodeInfo(String text) {
        this.text = text;
    }

    public static ErrorCodeInfo fromCode(int code) {
        Context context = SdkContext.getInstance().getContext();
        int id = context.getResources().getIdentifier("com_tencent_ysdk_error_" + code, "string", context.getPackageName());
        return new ErrorCodeInfo(id == 0 ? null : context.getString(id));
    }

    public boolean hasMessage() {
        return text != null;
    }

    public String getMessage(int code) {
        // Check hasMessage first. Example: text "Network error" with code 1001 gives "Network
        // error（1001）", in full-width brackets.
        return text + "（" + code + "）";
    }
}
