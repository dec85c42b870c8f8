/*
 * Checks the work UVoiceService does, running it under Robolectric. After each request call the
 * test runs runStartedService, which pops the service intent the app started and runs a new
 * service with it. The test then polls the main looper until the expected state appears. The first
 * phase waits for the base config and the location in CacheForEverHelper. The second logs a new
 * user in and expects the refresh to replace the session's UserInfo with a different object for
 * the same id.
 */
package com.iflytek.uvoice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.iflytek.domain.config.UserSession;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.stubserver.AppCalls;
import com.iflytek.stubserver.StubServer;
import com.iflytek.stubserver.TestServer;
import com.iflytek.uvoice.AppPlayer;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.http.request.user.UserLoginRequest;
import com.iflytek.uvoice.http.request.user.UserSendSmsRequest;
import com.iflytek.uvoice.http.result.user.User_loginResult;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** The service's start-up work against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UVoiceServiceTest {

    @BeforeClass
    public static void server() throws Exception {
        System.setProperty("uvoice.server", StubServer.shared().apiUrl());
    }

    @Before
    public void player() {
        AppPlayer.bind();
    }

    /** Runs the service command the app last asked for. */
    private static void runStartedService() {
        Application app = RuntimeEnvironment.getApplication();
        // Pops the intent, so each request call needs exactly one call here; assertNotNull fails
        // if no service was started.
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        // Passes no flags and start id 1; each call builds and creates a new service instance.
        Robolectric.buildService(UVoiceService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Polls every 20 ms for up to 20 seconds, idling the main looper each round so that posted
     * callbacks run; the final assertTrue fails the test on timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void startUpWorkFetchesTheConfigAndRefreshesTheUser() throws Exception {
        StubServer server = TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        UVoiceService.requestAtStart(app);
        runStartedService();
        await(() -> CacheForEverHelper.getAppBaseConfig() != null && CacheForEverHelper.getLocation() != null);

        String phone = "137" + (10000000 + (int) (Math.random() * 89999999));
        AppCalls.run(cb -> new UserSendSmsRequest(cb, phone, "1"));
        User_loginResult login = AppCalls.run(cb -> new UserLoginRequest(cb, phone, "", server.lastSmsCode(phone)));
        UserInfo before = login.userInfo;
        UserSession.getInstance().userInfo = before;
        UVoiceService.refreshUserInfo(app);
        runStartedService();
        // Compares references, so the wait ends as soon as the session holds any object other than
        // the login's UserInfo.
        await(() -> UserSession.getInstance().userInfo != before);
        assertNotSame(before, UserSession.getInstance().userInfo);
        // The same id shows that the new object describes the same user.
        assertEquals(before.id, UserSession.getInstance().userInfo.id);
    }
}
