/*
 * Shows a toast through the application context, silently skipping a null context or empty text.
 */
package com.iflytek.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts (short unless asked); empty text shows nothing.
 */
public class ToastUtil {

    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * duration: Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void show(Context context, String text, int duration) {
        // Only null or zero-length text is skipped; text of spaces alone is still shown.
        if (context == null || StringUtils.isEmpty(text)) {
            return;
        }
        // The application context keeps the toast from holding on to an activity that may be
        // finished before it disappears.
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }

    /**
     * Alias of the short show.
     */
    public static void showToast(Context context, String text) {
        show(context, text);
    }
}
