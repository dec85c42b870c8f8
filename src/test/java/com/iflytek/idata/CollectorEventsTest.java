/*
 * Covers storing and sending of analytics events. setUp starts the collector through
 * IDataTestSupport; tearDown destroys any opened activities, kills the collector and stops the
 * support. The tests check three things. Events, timed events and pages are cached, survive a
 * restart and then go out with the boot and close records. Unfinished events are kept when a merge
 * into the cache fails. Cached events are held until either the 60 s send interval has passed or
 * the last activity stops.
 */
package com.iflytek.idata;

import android.app.Activity;
import android.app.Application;

import com.iflytek.idata.entity.EventEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CollectorEventsTest {
    private Application app;
    private IDataTestSupport support;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        support = new IDataTestSupport();
        IDataTestSupport.start(app, false, false);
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
    }

    @Test
    public void eventTimedEventAndPageAreStoredSurviveARestartAndAreUploaded() throws Exception {
        opened.add(Robolectric.buildActivity(Activity.class).setup());
        Collector.onEvent(new Collector.EventBuilder("make_work")
                .setProperties(Collections.singletonMap("speaker", "anna")));
        Collector.onEventBegin(new Collector.EventBuilder("synth"));
        Collector.onPageStart("home");
        // Moves the virtual clock 1500 ms between begin and end, which is why the cache must show
        // "dur":1500.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        Collector.onEventEnd("synth");
        Collector.onPageEnd("home");
        IDataTestSupport.drain();
        // the session's boot record went out at once; the events wait for the send interval
        String cache = CollectorStore.readFile(app, CollectorStore.getEventCacheName());
        assertTrue(cache, cache.contains("\"make_work\"") && cache.contains("\"anna\"")
                && cache.contains("\"synth\"") && cache.contains("\"home\"") && cache.contains("\"dur\":1500"));

        IDataTestSupport.kill(app);
        IDataTestSupport.start(app, false, false);
        opened.add(Robolectric.buildActivity(Activity.class).setup());
        IDataTestSupport.drain();
        // After the restart the cache file is gone because its contents were uploaded.
        assertNull(CollectorStore.readFile(app, CollectorStore.getEventCacheName()));
        String upload = support.scan(app, 1);
        assertTrue(upload, upload.contains("\"type\":\"salog\"") && upload.contains("\"boot\"")
                && upload.contains("\"make_work\"") && upload.contains("\"synth\"")
                && upload.contains("\"page\"") && upload.contains("\"close\""));
    }

    @Test
    public void unfinishedEventsOfTheLastSessionOutliveAFailedMerge() throws Exception {
        IDataTestSupport.drain();
        // Stores "synth" as an unfinished event waiting to be merged into the event cache.
        CollectorStore.saveTempEvents(app, Collections.singletonMap("synth", new EventEntity("synth")));
        // the event cache cannot be written to
        File cache = new File(app.getFilesDir(), CollectorStore.getEventCacheName());
        cache.delete();
        // A directory in the cache file's place makes writing it fail.
        assertTrue(cache.mkdir());
        CollectorStore.mergeUnfinishedEvents(app);
        // With the directory removed, the second merge can only find "synth" if the failed first
        // merge kept the unfinished events.
        assertTrue(cache.delete());
        CollectorStore.mergeUnfinishedEvents(app);
        String merged = CollectorStore.readFile(app, CollectorStore.getEventCacheName());
        // String.valueOf keeps the failure message readable when merged is null.
        assertTrue(String.valueOf(merged), merged != null && merged.contains("\"synth\""));
    }

    @Test
    public void eventsWaitForTheIntervalOrTheLastActivityToStop() throws Exception {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        Collector.onEvent(new Collector.EventBuilder("share_work"));
        IDataTestSupport.drain();
        assertTrue(new File(app.getFilesDir(), CollectorStore.getEventCacheName()).exists());

        // Stopping the only activity sends the cached events even though the interval has not
        // passed.
        activity.pause().stop();
        IDataTestSupport.drain();
        assertFalse(new File(app.getFilesDir(), CollectorStore.getEventCacheName()).exists());

        // the last send was more than the 60 s interval ago
        CollectorStore.getStatePrefs(app).edit()
                .putLong("last_send_time", System.currentTimeMillis() - 61000).commit();
        Collector.onEvent(new Collector.EventBuilder("play_work"));
        IDataTestSupport.drain();
        assertFalse(new File(app.getFilesDir(), CollectorStore.getEventCacheName()).exists());
        String upload = support.scan(app, 1);
        assertTrue(upload, upload.contains("\"share_work\"") && upload.contains("\"play_work\""));
    }
}
