/*
 * Lays out a text view and a button in one dark row. The text gets a colour span over the first
 * match of the highlight text. The button shows only when the config asks for it and has button
 * text. The same click listener serves the row and the button, so a listener cannot tell which was
 * tapped.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The float toast: its text, the highlighted part in its colour, and its button unless the toast
 * has none. A tap on it, text or button, is a tap of type 2.
 */
public class FloatToastView extends LinearLayout {
    /**
     * The only tap type this view produces; FloatWindowManager passes it to OnToastClickListener.
     */
    public static final int TAP = 2;

    /** Told of a tap on the toast, with its type. */
    public interface OnToastClickListener {
        void onClick(int type);
    }

    final TextView text;
    final Button button;

    public FloatToastView(Context context, ToastConfig config, View.OnClickListener onTap) {
        super(context);
        // Nearly opaque dark background; the top byte, 0xEE, is the alpha.
        setBackgroundColor(0xEE263238);
        int pad = ViewUtils.dp2px(context, 8);
        setPadding(pad, pad, pad, pad);
        text = new TextView(context);
        text.setTextColor(Color.WHITE);
        // A null text becomes empty, so the highlight search below cannot fail.
        String words = config.getToastText() == null ? "" : config.getToastText();
        SpannableString shown = new SpannableString(words);
        // Only the first match is highlighted, and -1 means no highlight. Example: text "Get 100
        // coins" with highlight "100" puts the span on indices 4 to 7.
        int at = StringUtils.isEmpty(config.getHighlightText()) ? -1 : words.indexOf(config.getHighlightText());
        if (at >= 0) {
            shown.setSpan(new ForegroundColorSpan(colorOf(config.getHighlightColor())), at,
                    at + config.getHighlightText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        text.setText(shown);
        addView(text);
        button = new Button(context);
        button.setText(config.getButtonText());
        // Hidden with GONE, so it takes no space in the row.
        button.setVisibility(config.isShowButton() && !StringUtils.isEmpty(config.getButtonText()) ? VISIBLE : GONE);
        addView(button);
        setOnClickListener(onTap);
        button.setOnClickListener(onTap);
    }

    private static int colorOf(String color) {
        try {
            // Any runtime failure, whether a malformed colour or a null one, falls back to yellow.
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return Color.YELLOW;
        }
    }
}
