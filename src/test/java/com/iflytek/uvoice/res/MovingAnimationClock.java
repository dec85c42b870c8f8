package com.iflytek.uvoice.res;

import android.os.SystemClock;
import android.view.animation.AnimationUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test shadow: the animation clock moves on 16 ms at each reading. Robolectric's clock stands still
 * while the main looper idles, so a scroll that re-posts itself until its time is up (ultra-ptr's
 * pull-to-refresh ScrollChecker) would otherwise never end. Use with @Config(shadows = ...).
 */
@Implements(AnimationUtils.class)
public class MovingAnimationClock {

    private static long moved;

    @Implementation
    protected static long currentAnimationTimeMillis() {
        moved += 16;
        return SystemClock.uptimeMillis() + moved;
    }
}
