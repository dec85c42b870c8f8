package com.iflytek.uvoice.create;

import android.content.Intent;
import android.widget.EditText;

import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.config.UserSession;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.stubserver.AppCalls;
import com.iflytek.stubserver.StubServer;
import com.iflytek.stubserver.TestServer;
import com.iflytek.uvoice.AppPlayer;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.http.request.config.AppBaseConfigRequest;
import com.iflytek.uvoice.http.request.user.UserLoginRequest;
import com.iflytek.uvoice.http.request.user.UserSendSmsRequest;
import com.iflytek.uvoice.http.result.user.User_loginResult;
import com.iflytek.uvoice.res.presenter.CreateWorkPresenter;
import com.uvoice.peiyinsoftware.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.Supplier;

/** What the create tests share: the app as it starts (player bound, base config read), a user, the page. */
final class CreatePage {

    static StubServer server;
    static PlayerService player;

    private CreatePage() {
    }

    /** Call from @Before: the server first (it cancels the earlier test's requests, whose answers the
     *  binding's idle would hand to that test's closed pages), then the player's binder. */
    static void start() throws Exception {
        server = TestServer.start();
        player = AppPlayer.bind();
        UserSession.getInstance().userInfo = null;
        CacheForEverHelper.cacheAppBaseConfig(AppCalls.run(cb -> new AppBaseConfigRequest(cb, "1.0.35")));
    }

    /**
     * Call from @After: stops the player and lets the answers still on the way be delivered (the app's
     * Volley queue is static and holds back a request while one with the same key is undelivered; a test
     * that ended with a delivery queued would block every later works_synth_add of the JVM).
     */
    static void stop() throws InterruptedException {
        player.stopPlayback();
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    static void login() throws Exception {
        String phone = "137" + (10000000 + (int) (Math.random() * 89999999));
        AppCalls.run(cb -> new UserSendSmsRequest(cb, phone, "1"));
        User_loginResult login = AppCalls.run(cb -> new UserLoginRequest(cb, phone, "", server.lastSmsCode(phone)));
        UserSession.getInstance().userInfo = login.userInfo;
    }

    /** The create page as the home page opens it, the text typed in. */
    static CreateWorkActivity open(String text) {
        Speaker s = new Speaker();
        s.speaker_no = "60100";
        s.speaker_name = "Anna";
        Intent i = CreateWorkPresenter.createIntent(RuntimeEnvironment.getApplication(), null, s, null, 0, null, null, null, null, null, 1);
        CreateWorkActivity page = Robolectric.buildActivity(CreateWorkActivity.class, i).setup().get();
        ((EditText) page.findViewById(R.id.edittext)).setText(text);
        return page;
    }

    /** Idles the main looper until the value is there (non-null, not false), at most 30 s. */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        T v = value.get();
        while ((v == null || Boolean.FALSE.equals(v)) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            v = value.get();
        }
        if (v == null || Boolean.FALSE.equals(v)) {
            throw new AssertionError("not within 30 s");
        }
        return v;
    }
}
