package com.iflytek.uvoice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.iflytek.musicplayer.PlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Hands the application's bindService(PlayerService) the real service's binder (Robolectric
 * gives a null one otherwise). Call it in @Before, before the main looper idles: the application
 * binds in onCreate and the connection is delivered when the looper runs.
 */
public final class AppPlayer {
    private AppPlayer() {
    }

    public static PlayerService bind() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<PlayerService> controller = Robolectric.buildService(PlayerService.class);
        IBinder binder = controller.get().onBind(new Intent(app, PlayerService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), binder);
        controller.create();
        return ((PlayerService.LocalBinder) binder).getService();
    }

    /**
     * Runs the main looper for millis as frames of 16 ms, the clock moving between frames: a
     * scroll animation that posts itself until its time is up (the home page's pull-to-refresh)
     * ends, where Robolectric's idle() at a standing clock would run it for ever.
     */
    public static void frames(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t <= millis; t += 16) {
            for (int n = 0; n < 50 && !looper.isIdle(); n++) {
                looper.runOneTask();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        }
    }

    /** Runs frames until done holds, at most 20 s. */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            frames(0);
            if (done.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out: " + what);
    }

    /** A list's item count, -1 without a list or adapter. */
    public static int count(RecyclerView list) {
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }
}
