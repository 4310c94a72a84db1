/*
 * Reformats the text after every change. It strips all spaces, puts a space after the 7th and then
 * after the 3rd character, and writes back only when the result differs from the current text.
 */
package com.tencent.ysdk.shell.libware.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A phone number input that shows the digits in groups, "138 0013 8000".
 */
public class AutoSeparateEditText extends EditText {
    public AutoSeparateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                StringBuilder grouped = new StringBuilder(s.toString().replace(" ", ""));
                // The later position is inserted first so that the earlier insert can't shift it:
                // 13800138000 becomes 1380013 8000, then 138 0013 8000.
                if (grouped.length() > 7) {
                    grouped.insert(7, ' ');
                }
                if (grouped.length() > 3) {
                    grouped.insert(3, ' ');
                }
                // The equality check stops endless recursion: s.replace fires afterTextChanged
                // again, and that second pass finds the text already grouped.
                if (!grouped.toString().equals(s.toString())) {
                    s.replace(0, s.length(), grouped);
                }
            }
        });
    }

    /** The digits without the spaces. */
    public String getRawText() {
        return getText().toString().replace(" ", "");
    }
}
