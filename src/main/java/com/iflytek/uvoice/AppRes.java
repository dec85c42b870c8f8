/*
 * Re-exports R.styleable.RatioFrameLayout through constants, in classes that cannot be
 * instantiated.
 */
package com.iflytek.uvoice;

import com.uvoice.peiyinsoftware.R;

/**
 * 供控件包读取的应用资源
 */
public final class AppRes {

    private AppRes() {
    }

    public static final class StyleableRes {
        public static final int[] RatioFrameLayout = R.styleable.RatioFrameLayout;

        private StyleableRes() {
        }
    }
}
