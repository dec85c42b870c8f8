package com.iflytek.common.util;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that passes on a click only when the last one passed was at least the given
 * interval ago.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    private final long interval;
    private long lastClick = -1;

    public NoDoubleClickListener(long interval) {
        this.interval = interval;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClick < 0 || now - lastClick >= interval) {
            lastClick = now;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
