package com.iflytek.uvoice.res;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iflytek.stubserver.StubServer;
import com.iflytek.stubserver.TestServer;
import com.iflytek.uvoice.AppPlayer;
import com.iflytek.uvoice.UVoiceApplication;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helpers of the screen tests (home and mine tabs). */
public final class ScreenTests {

    private ScreenTests() {
    }

    /**
     * What the splash page does first (the stand-in server, the device info), and the player
     * service bound as the application binds it. Call from @Before. The server first: it cancels
     * the earlier test's requests, whose answers the binding's idle would otherwise hand to that
     * test's closed screens.
     */
    public static StubServer start() throws Exception {
        StubServer server = TestServer.start();
        AppPlayer.bind();
        UVoiceApplication.getInstance().getPlayerService();
        waitFor("player bound", () -> UVoiceApplication.getInstance().getPlayerService() != null);
        return server;
    }

    /** Runs the main looper (clock moving on) until the condition holds, at most 30 s. */
    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(what, done.getAsBoolean());
    }
}
