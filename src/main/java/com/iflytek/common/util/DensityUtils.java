package com.iflytek.common.util;

import android.content.Context;

/**
 * dp to px, rounded to the nearest pixel.
 */
public class DensityUtils {

    public static int dip2px(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int a(float dp, Context context) {
        return dip2px(dp, context);
    }

    public static int dipToPx(float dp, Context context) {
        return dip2px(dp, context);
    }

    public static int dp2px(float dp, Context context) {
        return dip2px(dp, context);
    }

    public static int dpToPx(float dp, Context context) {
        return dip2px(dp, context);
    }
}
