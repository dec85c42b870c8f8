/*
 * Runs a local HTTP server that answers the analytics layer and can reset that layer's static
 * state to imitate a new process. The constructor starts the server on a free loopback port,
 * publishes its base URL in two system properties and clears the collector manager singleton.
 * start initialises the collector, drain runs work queued on the engine's worker thread, and kill
 * drains and quits that thread before nulling singletons and restoring CollectorConfig's statics.
 * The server thread fills the shared uploads list, which scan and awaitUpload poll from the test
 * thread. stop releases the port and clears both properties.
 */
package com.iflytek.idata;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.HandlerThread;

import com.iflytek.collector.common.CollectorManager;
import com.iflytek.idata.config.CollectorConfig;
import com.iflytek.idata.monitor.AnrWatcher;
import com.iflytek.idata.util.CrashHandler;
import com.sun.net.httpserver.HttpServer;
import com.uvoice.peiyinsoftware.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: a collection server on 127.0.0.1 (config answers by request type, uploads are
 * recorded) and a process restart of the analytics layer (statics reset, files and prefs kept).
 */
class IDataTestSupport {
    /**
     * Values of every static field of CollectorConfig as they stand when this class is
     * initialised, keyed by Field; kill writes them back so each simulated process starts from the
     * same configuration.
     */
    private static final Map<Field, Object> DEFAULTS = new HashMap<>();

    static {
        for (Field f : CollectorConfig.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                // The target is null because only static fields reach this line.
                DEFAULTS.put(f, read(f, null));
            }
        }
    }

    final HttpServer server;
    /**
     * Copy-on-write lists because server handler threads append while the test thread reads sizes
     * and elements.
     */
    final List<String> uploads = new CopyOnWriteArrayList<>();
    final List<String> configRequests = new CopyOnWriteArrayList<>();
    /**
     * Maps a request type value to the JSON body the server returns for it. The server thread
     * reads this plain HashMap, so fill it before the code under test sends config requests.
     */
    final Map<String, String> configAnswers = new HashMap<>();

    IDataTestSupport() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 selects the default queue length.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One context on "/" receives every path, so config requests and uploads arrive at the
        // same handler.
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            // The recorded text is the URI, a space, then the body, so "type=" can match in either
            // the query or the body. For example, "/config?type=a " matches a configAnswers key
            // "a".
            String body = exchange.getRequestURI() + " " + buf.toString("UTF-8");
            // Uploads and config requests whose type matches no key get "{}".
            String answer = "{}";
            if (exchange.getRequestURI().getPath().startsWith("/config")) {
                configRequests.add(body);
                // Every entry is tested and the last match wins. Because HashMap order is
                // unspecified, keys where one is contained in another (such as "a" and "ab") make
                // the answer unpredictable, so keep the keys distinct.
                for (Map.Entry<String, String> e : configAnswers.entrySet()) {
                    if (body.contains("type=" + e.getKey())) {
                        answer = e.getValue();
                    }
                }
            } else {
                uploads.add(body);
            }
            byte[] bytes = answer.getBytes("UTF-8");
            // The exact length is sent up front, so closing the stream below completes the
            // exchange.
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        // The port is read only after start, because the system assigns it when binding.
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("idata.configUrl", base + "/config");
        System.setProperty("collector.server.url", base + "/collect");
        // a new Application per test: the collector registers its network receiver anew
        write(field(CollectorManager.class, "instance"), null, null);
    }

    void stop() {
        // A delay of 0 stops at once without waiting for open exchanges.
        server.stop(0);
        System.clearProperty("idata.configUrl");
        System.clearProperty("collector.server.url");
    }

    /** Collector.init as SplashActivity calls it, with the given crash/anr switches. */
    static void start(Application app, boolean crash, boolean anr) {
        Collector.Options options = new Collector.Options();
        options.setAppKey(app.getString(R.string.iData_app_id));
        options.setAutoSend(true);
        options.setChannel("test");
        options.setAnrEnabled(anr);
        options.setCacheEnabled(crash);
        options.setNativeCrashEnabled(false);
        options.setThreadCount(3);
        // The switches are applied through Options before init; debug mode is then set after init.
        Collector.init(app, options);
        Collector.setDebugMode(false);
    }

    /** Runs every task posted to the collector's worker thread so far. */
    static void drain() {
        // The worker thread is a private field of the engine singleton, read by reflection. idle()
        // runs only tasks that are already due and does not advance delayed ones.
        HandlerThread t = (HandlerThread) read(field(CollectorEngine.class, "handlerThread"), CollectorEngine.getInstance());
        shadowOf(t.getLooper()).idle();
    }

    /** A new process: statics back to their first values, stored files and prefs kept. */
    @SuppressWarnings("unchecked")
    static void kill(Application app) {
        // Reads the static field directly instead of calling getInstance, so kill does not create
        // an engine itself.
        CollectorEngine engine = (CollectorEngine) read(field(CollectorEngine.class, "instance"), null);
        HandlerThread thread = (HandlerThread) read(field(CollectorEngine.class, "handlerThread"), engine);
        if (thread != null) {
            // Queued tasks must run first: HandlerThread.quit discards pending messages, so stored
            // files would miss their last writes.
            drain();
            thread.quit();
        }
        // Nulling the singletons and the initialized flag lets the next start build everything
        // again, as a fresh process would.
        write(field(CollectorEngine.class, "instance"), null, null);
        write(field(Collector.class, "initialized"), null, false);
        write(field(CrashHandler.class, "instance"), null, null);
        write(field(AnrWatcher.class, "instance"), null, null);
        ((Map<?, ?>) read(field(EventTimer.class, "pendingEvents"), null)).clear();
        // Restores CollectorConfig statics that the previous run may have changed.
        for (Map.Entry<Field, Object> e : DEFAULTS.entrySet()) {
            write(e.getKey(), null, e.getValue());
        }
        ((List<?>) read(field(Application.class, "mActivityLifecycleCallbacks"), app)).clear();
    }

    /** The network comes back: the collector uploads its cached packages; waits for n uploads. */
    String scan(Application app, int n) throws InterruptedException {
        // Announces a connectivity change, then idles the main looper so receivers registered
        // there get the broadcast.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        return awaitUpload(n);
    }

    /** Waits up to 10 s for n uploads (or ms when given). */
    String awaitUpload(int n) throws InterruptedException {
        // The default timeout is 10 000 ms.
        return awaitUpload(n, 10000);
    }

    String awaitUpload(int n, long ms) throws InterruptedException {
        // nanoTime gives a monotonic deadline that wall-clock changes cannot shift.
        long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(ms);
        // Polls every 20 ms until n uploads have arrived or time runs out.
        while (uploads.size() < n && System.nanoTime() < end) {
            Thread.sleep(20);
        }
        // Returns the nth upload (counting from 1) even if more have arrived, and null on timeout.
        // For example, n=2 with three uploads recorded returns the second.
        return uploads.size() >= n ? uploads.get(n - 1) : null;
    }

    static Field field(Class<?> c, String name) {
        try {
            // getDeclaredField searches only the given class, not its superclasses. Any failure
            // becomes an AssertionError, so the test fails with the cause attached.
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static Object read(Field f, Object target) {
        try {
            f.setAccessible(true);
            return f.get(target);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void write(Field f, Object target, Object value) {
        try {
            // Any reflection failure, such as a wrong type or an inaccessible field, becomes an
            // AssertionError carrying the cause.
            f.setAccessible(true);
            f.set(target, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
