/*
 * Returns the default display's pixel width and height for an Activity, or a Size of 0 by 0 when
 * the Activity is null.
 */
package com.iflytek.common.system;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenSize {

    /**
     * A mutable holder whose two fields stay 0 unless getScreenSize fills them.
     */
    public static class Size {
        public int width = 0;
        public int height = 0;
    }

    public final static Size getScreenSize(Activity activity) {
        Size s = new Size();
        if (null == activity) {
            return s;
        }
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        s.width = dm.widthPixels;
        s.height = dm.heightPixels;
        return s;
    }

}
