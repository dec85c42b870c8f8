/*
 * Covers how Collector fetches remote config and applies it. A fresh IDataTestSupport per test
 * answers config requests from configAnswers, keyed by config type, and records each request URL
 * in configRequests. Tests start the collector, drain its work, and sometimes kill and restart it
 * to check what persists. They cover the system config type changing send behaviour, online params
 * of a custom type reaching a main-thread callback and being stored or cleared, and params served
 * by the shared stub server.
 */
package com.iflytek.idata;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.iflytek.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CollectorConfigTest {
    private Application app;
    private IDataTestSupport support;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        support = new IDataTestSupport();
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
    public void systemConfigFetchedAtStartIsAppliedAfterRestart() throws Exception {
        // Status "1" with last_config_time 77, and params that set send_interval to 0 and list
        // pay_done as a real-time event.
        support.configAnswers.put("client_android", "{\"status\":\"1\",\"last_config_time\":\"77\","
                + "\"params\":{\"send_interval\":\"0\",\"send_events\":\"[\\\"pay_done\\\"]\"}}");
        IDataTestSupport.start(app, false, false);
        IDataTestSupport.drain();
        assertEquals(1, support.configRequests.size());
        // The first fetch sends time=0 because no config time has been stored yet.
        assertTrue(support.configRequests.get(0),
                support.configRequests.get(0).contains("appid=5f3a9c21e2&time=0&type=client_android"));

        IDataTestSupport.kill(app);
        IDataTestSupport.start(app, false, false);
        // The activity stays in the opened list so tearDown destroys it.
        opened.add(Robolectric.buildActivity(Activity.class).setup());
        IDataTestSupport.drain();
        // checked less than a day ago: not fetched again
        assertEquals(1, support.configRequests.size());
        // send interval switched off by config: an ordinary event stays in the cache ...
        CollectorStore.getStatePrefs(app).edit()
                .putLong("last_send_time", System.currentTimeMillis() - 300000).commit();
        Collector.onEvent(new Collector.EventBuilder("make_work"));
        IDataTestSupport.drain();
        assertTrue(new File(app.getFilesDir(), CollectorStore.getEventCacheName()).exists());
        // ... until a real-time event of the config's list goes out with it
        Collector.onEvent(new Collector.EventBuilder("pay_done"));
        IDataTestSupport.drain();
        assertFalse(new File(app.getFilesDir(), CollectorStore.getEventCacheName()).exists());
        String upload = support.scan(app, 1);
        assertTrue(upload, upload.contains("\"make_work\"") && upload.contains("\"pay_done\""));
    }

    @Test
    public void onlineParamsReachTheRegisteredCallbackAndStatusZeroClearsThem() throws Exception {
        support.configAnswers.put("custom",
                "{\"status\":\"1\",\"last_config_time\":\"5\",\"params\":\"{\\\"banner\\\":\\\"on\\\"}\"}");
        IDataTestSupport.start(app, false, false);
        final AtomicReference<JSONObject> got = new AtomicReference<>();
        Collector.registerCallback(new JsonCallback() {
            @Override
            public void onResult(JSONObject result) {
                // Fails unless the callback is delivered on the main looper; the result therefore
                // arrives only after that looper is idled below.
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                got.set(result);
            }
        });
        IDataTestSupport.drain();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("on", got.get().optString("banner"));
        assertEquals("on", CollectorStore.getOnlineConfigPrefs(app).getString("banner", null));
        // The reply's last_config_time is stored and sent back on the next fetch.
        assertEquals(5L, CollectorStore.getStatePrefs(app).getLong("last_config_time", 0));

        support.configAnswers.put("custom", "{\"status\":\"0\"}");
        Collector.registerCallback(null);
        IDataTestSupport.drain();
        // The third recorded request carries the stored time 5.
        assertTrue(support.configRequests.get(2), support.configRequests.get(2).contains("time=5&type=custom"));
        // Status "0" with no params removes the stored online params.
        assertNull(CollectorStore.getOnlineConfigPrefs(app).getString("banner", null));
    }

    /** The server replacement answers the online params it holds for the type, which the app keeps. */
    @Test
    public void onlineParamsOfTheServerReplacementAreKept() throws Exception {
        // This system property sends the config fetch to the shared stub server's logconfig path
        // instead of the answers held in configAnswers.
        System.setProperty("idata.configUrl", StubServer.shared().baseUrl() + "logconfig");
        IDataTestSupport.start(app, false, false);
        Collector.registerCallback(null);
        IDataTestSupport.drain();
        assertEquals("on", CollectorStore.getOnlineConfigPrefs(app).getString("banner", null));
    }
}
