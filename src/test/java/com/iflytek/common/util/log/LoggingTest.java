/*
 * Checks that LogUtil sends each message to logcat under a prefixed tag and appends it as a
 * comma-separated line to a single file in the external cache's logger folder. It also checks that
 * CrashHandler writes an exception file and then passes the crash to the handler that was
 * installed before it. The file writes run off the test thread, so the first test polls for the
 * lines.
 */
package com.iflytek.common.util.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.iflytek.common.system.StorageDirs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggingTest {

    @Test
    public void messagesGoToLogcatAndToTheCsvFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LogUtil.init(app, "uvoice", true);

        LogUtil.info("net", "request done");
        LogUtil.error(null, "two\nlines");

        // The logcat tag is the prefix given to init, a hyphen, and the caller's tag.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> "uvoice-net".equals(l.tag) && l.msg.equals("request done")));
        File dir = new File(app.getExternalCacheDir(), "logger");
        String csv = "";
        // Polls up to 50 times, 20 ms apart, until the file holds both records; an empty string
        // splits into one element, so the loop starts.
        for (int i = 0; i < 50 && csv.split("\n").length < 2; i++) {
            Thread.sleep(20);
            File[] files = dir.listFiles();
            if (files != null && files.length == 1) {
                csv = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
            }
        }
        String[] lines = csv.split("\n");
        assertEquals(2, lines.length);
        // A limit of 5 keeps any commas inside the message in the last field.
        String[] f = lines[0].split(",", 5);
        assertTrue(f[0].matches("\\d{13}"));
        assertEquals("INFO", f[2]);
        assertEquals("uvoice-net", f[3]);
        assertEquals("request done", f[4]);
        // A null tag leaves the bare prefix, and the newline in the message is dropped so that the
        // record stays on one line.
        assertTrue(lines[1].endsWith(",ERROR,uvoice,twolines"));   // one record per line
    }

    @Test
    public void theCrashHandlerWritesTheCrashLogAndHandsOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new StorageDirs("peiyinge");   // this run's storage root
        java.lang.reflect.Field f = CrashHandler.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);                // a fresh process
        final Throwable[] handedOn = new Throwable[1];
        // Set before init; the test expects CrashHandler to pass the crash on to this handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        CrashHandler.getInstance().init(app);
        IllegalStateException crash = new IllegalStateException("boom");

        // After init the default handler is the crash handler, called directly on the test thread
        // instead of throwing.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        File[] logs = new File(StorageDirs.getInstance().getLogDir()).listFiles((d, n) -> n.startsWith("exception"));
        assertEquals(1, logs.length);
        String text = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("java.lang.IllegalStateException: boom"));
        // The log holds the stack trace, so the name of the throwing test method appears in it.
        assertTrue(text.contains("LoggingTest.theCrashHandlerWritesTheCrashLogAndHandsOn"));
        assertEquals(crash, handedOn[0]);
    }
}
