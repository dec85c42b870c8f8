package com.iflytek.common.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * Input filter that keeps a text field within maxLength. The length is measured by the callback
 * when one is set, else by TextCounter (count enabled, the default) or by plain length. Input that
 * would go past the limit shows the tip text (unless turned off) and is dropped whole in strict
 * mode (the default), or cut to what still fits otherwise.
 */
public class LengthInputFilter implements InputFilter {

    public interface TextInputCallback {
        int getTextLength(String content);
    }

    private final EditText editText;
    private final Context context;
    private final int minLength;
    private final int maxLength;
    private boolean showTip = true;
    private boolean strictMode = true;
    private boolean countEnabled = true;
    private String tipText;
    private TextInputCallback callback;

    public LengthInputFilter(EditText editText, Context context, int minLength, int maxLength) {
        this.editText = editText;
        this.context = context;
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    public void setFlag(boolean showTip) {
        this.showTip = showTip;
    }

    public void setText(String tipText) {
        this.tipText = tipText;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
    }

    public void setStrictMode(boolean strictMode) {
        this.strictMode = strictMode;
    }

    public void setCountEnabled(boolean countEnabled) {
        this.countEnabled = countEnabled;
    }

    public void setCallback(TextInputCallback callback) {
        this.callback = callback;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String before = dest.subSequence(0, dstart).toString();
        String after = dest.subSequence(dend, dest.length()).toString();
        String input = source.subSequence(start, end).toString();
        if (measure(before + input + after) <= maxLength) {
            return null;
        }
        if (showTip) {
            ToastUtil.show(context, tipText);
        }
        if (strictMode) {
            return "";
        }
        int keep = input.length();
        while (keep > 0 && measure(before + input.substring(0, keep) + after) > maxLength) {
            keep--;
        }
        return input.substring(0, keep);
    }

    private int measure(String text) {
        if (callback != null) {
            return callback.getTextLength(text);
        }
        return countEnabled ? TextCounter.count(text) : text.length();
    }
}
