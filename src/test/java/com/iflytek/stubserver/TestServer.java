package com.iflytek.stubserver;

import com.android.volley.RequestQueue;
import com.iflytek.domain.config.AppConfig;
import com.iflytek.domain.config.AuthorizeInfo;
import com.iflytek.domain.config.DeviceInfo;
import com.iflytek.domain.http.AuthorizeManager;
import com.iflytek.framework.http.HttpRequest;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Starts the stand-in API server (StubServer) once per test JVM on 127.0.0.1 (a free port) and
 * points the app at it by setting AppConfig.appKey, as a setting does. Call from @Before (under
 * Robolectric, after the Application ran).
 */
public final class TestServer {

    private TestServer() {
    }

    public static StubServer start() throws Exception {
        StubServer server = StubServer.shared();
        // each test is a new start of the app, but the app's singletons outlive it in this JVM: a
        // key exchange still running when an earlier test ended would hold every request back,
        // and answers to its requests would reach its closed screens
        Field exchange = AuthorizeManager.class.getDeclaredField("instance");
        exchange.setAccessible(true);
        exchange.set(null, null);
        Field queue = HttpRequest.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        RequestQueue earlier = (RequestQueue) queue.get(null);
        if (earlier != null) {
            earlier.cancelAll(request -> true);
            earlier.stop();
            queue.set(null, null);
        }
        if (!server.apiUrl().equals(AppConfig.appKey)) {
            AppConfig.appKey = server.apiUrl();
            // a token of another server is of no use here
            AuthorizeInfo.getInstance().clear();
        }
        // what ConfigInitializer sets when the Application runs (tests without it need them too)
        if (AppConfig.productId == null) {
            AppConfig.productId = "UV-test";
        }
        if (AppConfig.channelId == null) {
            AppConfig.channelId = "1.0";
        }
        // what SplashActivity does first: the request headers read it
        DeviceInfo.getInstance().init(RuntimeEnvironment.getApplication(), false, "1.0.35", false,
                "com.uvoice.peiyinsoftware");
        return server;
    }
}
