/*
 * Drives CollectorReporter against a local HTTP server that records each upload body with its
 * X-Key header and answers with a chosen status. setUp points the collector at that server through
 * a system property and lowers the send threshold to 40 bytes, so two small records fill a cache
 * file; tearDown restores both. Uploads happen off the test thread, so the tests wait with waitFor
 * instead of asserting at once.
 */
package com.iflytek.collector.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.iflytek.collector.common.config.CollectorSettings;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CollectorCacheTest {
    private HttpServer server;
    /**
     * The server's handler thread writes this list and the test thread reads it, hence a
     * thread-safe list; status is volatile for the same reason.
     */
    private final List<String> bodies = new CopyOnWriteArrayList<>();
    private volatile int status = 200;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, which getAddress reads back for the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/collect", ex -> {
            try (InputStream in = ex.getRequestBody()) {
                bodies.add(new String(in.readAllBytes(), StandardCharsets.UTF_8) + " key=" + ex.getRequestHeaders().getFirst("X-Key"));
            }
            // A length of -1 sends the status with no response body.
            ex.sendResponseHeaders(status, -1);
            ex.close();
        });
        server.start();
        CollectorConfig.init(app);
        System.setProperty("collector.server.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/collect");
        CollectorConfig.setAppId("app1");
        CollectorSettings.sendThresholdSize = 40;
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("collector.server.url");
        CollectorSettings.sendThresholdSize = 8 * 1024;
    }

    private static JSONObject record(int n) throws Exception {
        return new JSONObject().put("event", "play").put("n", n);
    }

    private static void waitFor(java.util.function.BooleanSupplier c) throws Exception {
        // Polls every 20 ms for at most 200 rounds, about 4 s, and returns quietly on timeout,
        // leaving the following assertions to fail.
        for (int i = 0; i < 200 && !c.getAsBoolean(); i++) Thread.sleep(20);
    }

    @Test
    public void reportsAreCachedUntilAFileIsFullThenUploadedAndRemoved() throws Exception {
        File dir = new File(app.getFilesDir(), "salog");
        CollectorReporter.report(Collections.singletonMap("X-Key", "k1"), record(1), "salog");
        waitFor(() -> new File(dir, "1").exists());
        assertTrue(bodies.isEmpty());                        // 23 bytes: still cached

        CollectorReporter.report(Collections.singletonMap("X-Key", "k1"), record(2), "salog");
        // A second 23-byte record takes the file past the 40-byte threshold, so it is expected to
        // be sent and then deleted.
        waitFor(() -> !bodies.isEmpty() && !new File(dir, "1").exists());

        assertEquals(1, bodies.size());
        // The handler appended " key=..." to the body, so the JSON is cut at its last occurrence.
        JSONObject body = new JSONObject(bodies.get(0).substring(0, bodies.get(0).lastIndexOf(" key=")));
        assertEquals("salog", body.getString("type"));
        assertEquals("app1", body.getString("appid"));
        assertEquals(2, body.getJSONArray("logs").length());
        // The second log in the array has n = 2, so records keep the order in which they were
        // reported.
        assertEquals(2, body.getJSONArray("logs").getJSONObject(1).getInt("n"));
        assertTrue(bodies.get(0).endsWith(" key=k1"));
        assertFalse(new File(dir, "1").exists());
    }

    @Test
    public void aRefusedUploadKeepsTheCacheAndTheOldestFileGoesPastTheLimit() throws Exception {
        status = 500;
        File dir = new File(app.getFilesDir(), "testsalog");
        CollectorReporter.report(null, record(1), "testsalog");
        CollectorReporter.report(null, record(2), "testsalog");
        // With status 500 the first upload is refused; the pause gives the reporter time to finish
        // handling the refusal before the file is checked.
        waitFor(() -> bodies.size() == 1);
        Thread.sleep(100);
        assertTrue(new File(dir, "1").length() >= 40);       // kept for the next scan

        CollectorConfig.setCacheSize(0);                    // every span is over the limit
        try {
            String path = FileCacheUtils.nextCacheFilePath(app, "testsalog");
            assertEquals(dir.getPath() + "/1", path);
            assertFalse(new File(dir, "1").exists());        // the oldest file was dropped
        } finally {
            // Restores a limit of 10 so that later tests do not run with a zero cache size.
            CollectorConfig.setCacheSize(10);
        }
    }
}
