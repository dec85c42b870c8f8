/*
 * Watches UI frame timing through Choreographer and drives AnrWatcher: every frame cancels a
 * pending check, and a gap of 30 ms or more between two frames schedules a new one.
 */
package com.iflytek.idata.monitor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Choreographer;

import com.iflytek.idata.util.Logger;

public class BlockMonitor {
    @SuppressLint("NewApi")
    public static void start(final Context context) {
        Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
            long previousFrameTime = 0L; // unit ns
            long currentFrameTime = 0L; // unit ns

            @Override
            public void doFrame(long frameTimeNanos) {
                try {
                    // On the first frame both times match, so the gap is zero and no check starts.
                    if (previousFrameTime == 0) {
                        previousFrameTime = frameTimeNanos;
                    } else {
                        previousFrameTime = currentFrameTime;
                    }
                    currentFrameTime = frameTimeNanos;
                    AnrWatcher.getInstance(context).stopMonitor();
                    // Times are nanoseconds, so this is 30 ms; frames at 0 and 40 ms start the
                    // monitor, and a frame at 56 ms cancels it.
                    if ((currentFrameTime - previousFrameTime) >= 30 * 1000000) { //开始异常捕获
                        AnrWatcher.getInstance(context).startMonitor();
                    }
                    // Re-registering is needed because a frame callback fires once.
                    Choreographer.getInstance().postFrameCallback(this);
                } catch (Throwable throwable) {
                    Logger.d("BlockMonitor","exception occur when monitoring block"+throwable);
                }
            }
        });
    }
}
