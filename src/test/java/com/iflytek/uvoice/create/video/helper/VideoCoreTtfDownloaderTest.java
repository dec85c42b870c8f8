/*
 * Checks the TtfDownloader singleton against the stub server. A missing font is downloaded byte
 * for byte as served, and an unreachable server fails without leaving the font or its temporary
 * file. The listener turns each callback into a named event, and await idles the main looper until
 * an expected event appears. setUp deletes the font and tearDown points AppConfig.appKey back at
 * the stub server. Each test therefore starts with no font, and the next one with a reachable
 * server.
 */
package com.iflytek.uvoice.create.video.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iflytek.domain.config.AppConfig;
import com.iflytek.stubserver.StubServer;
import com.iflytek.stubserver.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Job: the font the video subtitles need is downloaded first when it is missing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoCoreTtfDownloaderTest {

    private StubServer server;
    private final List<String> events = new ArrayList<>();

    /**
     * Each callback is recorded by name: getSdkVersion as start, onScreenOn as done, stopPlayback
     * as failed.
     */
    private final TtfDownloader.TtfDownloadListener listener = new TtfDownloader.TtfDownloadListener() {
        @Override public void getSdkVersion() { events.add("start"); }
        @Override public void onScreenOn() { events.add("done"); }
        // Every report must have 0 < downloaded <= total. progress is recorded only once however
        // many chunks arrive, so the expected list doesn't depend on the file's size.
        @Override public void onDownloadProgress(long downloaded, long total) {
            assertTrue(downloaded > 0 && downloaded <= total);
            if (!events.contains("progress")) events.add("progress");
        }
        @Override public void stopPlayback() { events.add("failed"); }
    };

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        new File(TtfDownloader.getInstance().getFontPath()).delete();
    }

    @After
    public void tearDown() {
        AppConfig.appKey = server.apiUrl();
    }

    /**
     * Waits up to 400 rounds of 25 ms, about 10 seconds, for the named event. It does not fail on
     * timeout itself; the event list check after it does.
     */
    private void await(String last) throws InterruptedException {
        for (int i = 0; i < 400 && !events.contains(last); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void missingFontIsDownloadedFromTheServer() throws Exception {
        TtfDownloader downloader = TtfDownloader.getInstance();
        assertFalse(downloader.isDownloaded());

        downloader.download(RuntimeEnvironment.getApplication(), listener);
        await("done");

        assertEquals("[start, progress, done]", events.toString());
        assertTrue(downloader.isDownloaded());
        byte[] served = Files.readAllBytes(new File(server.filesDir(), "simhei.ttf").toPath());
        assertArrayEquals(served, Files.readAllBytes(new File(downloader.getFontPath()).toPath()));
    }

    @Test
    public void unreachableServerReportsFailureAndLeavesNoFont() throws Exception {
        int port;
        // Port 0 asks for any free port. The socket is closed on leaving the block, so nothing
        // listens there and a connection to it is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // appKey serves here as the API base URL, so the download now aims at the closed port.
        AppConfig.appKey = "http://127.0.0.1:" + port + "/api-mobile/";

        TtfDownloader.getInstance().download(RuntimeEnvironment.getApplication(), listener);
        await("failed");

        assertEquals("[start, failed]", events.toString());
        assertFalse(TtfDownloader.getInstance().isDownloaded());
        // The font path plus .tmp must be gone too, so a failed download leaves no partial file.
        assertFalse(new File(TtfDownloader.getInstance().getFontPath() + ".tmp").exists());
    }
}
