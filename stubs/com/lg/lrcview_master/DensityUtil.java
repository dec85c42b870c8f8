// Stand-in for com.lg.lrcview_master.DensityUtil of the lyric view library (not served):
// converts density-independent pixels to pixels for the given context.
package com.lg.lrcview_master;

import android.content.Context;

public class DensityUtil {

    public static int dp2px(float dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
