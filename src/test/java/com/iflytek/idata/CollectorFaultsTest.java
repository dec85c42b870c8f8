/*
 * Checks that crashes and a blocked main thread are recorded in the error cache and uploaded with
 * the next session. A shadow ActivityManager reports this process as not responding, which
 * supplies the message of the block record. setUp saves and clears the default uncaught-exception
 * handler, and tearDown restores it and unpauses the Choreographer. In the block test, a paused
 * Choreographer with 16 ms frames lets the test drive frames, the clock and the watcher's own
 * looper step by step.
 */
package com.iflytek.idata;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.iflytek.idata.monitor.AnrWatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Crashes and a blocked main thread, caught by the handler and monitors Collector.init installs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = CollectorFaultsTest.AnrActivityManager.class)
public class CollectorFaultsTest {
    private Application app;
    private IDataTestSupport support;
    /**
     * Handler in place before the test, restored in tearDown.
     */
    private Thread.UncaughtExceptionHandler previous;

    /** The system reports this process as not responding. */
    @Implements(ActivityManager.class)
    public static class AnrActivityManager extends ShadowActivityManager {
        @Implementation
        protected List<ActivityManager.ProcessErrorStateInfo> getProcessesInErrorState() {
            ActivityManager.ProcessErrorStateInfo info = new ActivityManager.ProcessErrorStateInfo();
            // The error entry uses this process's pid so it is taken as this process.
            info.pid = Process.myPid();
            info.condition = ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING;
            info.shortMsg = "Input dispatching timed out";
            return Collections.singletonList(info);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        support = new IDataTestSupport();
        previous = Thread.getDefaultUncaughtExceptionHandler();
        // After clearing, the handler found after start is the one the collector installed rather
        // than one left from earlier.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Activities a test opened: destroyed after it, so no window of theirs is left to draw. */
    private final java.util.List<org.robolectric.android.controller.ActivityController<Activity>> opened = new java.util.ArrayList<>();

    @After
    public void tearDown() {
        for (org.robolectric.android.controller.ActivityController<Activity> a : opened) {
            a.pause().stop().destroy();
        }
        IDataTestSupport.kill(app);
        support.stop();
        Thread.setDefaultUncaughtExceptionHandler(previous);
        ShadowChoreographer.setPaused(false);
    }

    @Test
    public void crashIsStoredAndSentWithTheNextSession() throws Exception {
        IDataTestSupport.start(app, true, false);
        opened.add(Robolectric.buildActivity(Activity.class).setup());
        IDataTestSupport.drain();

        // The handler is called directly instead of throwing, so the test thread lives on; the
        // error cache is read right after with no drain.
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("mix failed"));
        String errors = CollectorStore.readFile(app, CollectorStore.getErrorCacheName());
        assertTrue(errors, errors.contains("\"crash\"") && errors.contains("mix failed"));

        IDataTestSupport.kill(app);
        IDataTestSupport.start(app, true, false);
        opened.add(Robolectric.buildActivity(Activity.class).setup());
        IDataTestSupport.drain();
        assertNull(CollectorStore.readFile(app, CollectorStore.getErrorCacheName()));
        String upload = support.scan(app, 1);
        assertTrue(upload, upload.contains("\"error\"") && upload.contains("mix failed"));
    }

    @Test
    public void blockedMainThreadAfterASlowFrameIsReported() throws Exception {
        ShadowChoreographer.setPaused(true);
        // Frames now fire only as the test advances the clock and idles the main looper, at most
        // one per 16 ms.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        IDataTestSupport.start(app, false, true);
        // Reads the watcher's private "thread" field so its looper can be idled on demand.
        HandlerThread watcher = (HandlerThread) IDataTestSupport.read(
                IDataTestSupport.field(AnrWatcher.class, "thread"), AnrWatcher.getInstance(app));
        // smooth frames for 6 s: each frame cancels a pending check
        for (int i = 0; i < 400; i++) {
            // 400 frames of 16 ms each make 6400 ms, longer than the 6 s hang used below, yet no
            // report may result.
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            ShadowLooper.idleMainLooper();
        }
        // Runs any checks queued on the watcher thread; every one should already have been
        // cancelled by a frame.
        shadowOf(watcher.getLooper()).idle();
        IDataTestSupport.drain();
        assertNull(CollectorStore.readFile(app, CollectorStore.getErrorCacheName()));

        // one slow frame, then the main thread hangs for 6 s
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        ShadowLooper.idleMainLooper();
        // The clock jumps 6 s without idling the main looper, so no frame cancels the pending
        // check. When the watcher runs it, the shadow's not-responding entry supplies the message
        // that is checked below.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        shadowOf(watcher.getLooper()).idle();
        IDataTestSupport.drain();
        String errors = CollectorStore.readFile(app, CollectorStore.getErrorCacheName());
        assertTrue(String.valueOf(errors), errors != null && errors.contains("\"block\"")
                && errors.contains("Input dispatching timed out"));
    }
}
