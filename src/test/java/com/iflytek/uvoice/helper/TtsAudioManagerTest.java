package com.iflytek.uvoice.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.config.UserSession;
import com.iflytek.stubserver.AppCalls;
import com.iflytek.stubserver.StubServer;
import com.iflytek.stubserver.TestServer;
import com.iflytek.uvoice.http.request.user.UserLoginRequest;
import com.iflytek.uvoice.http.request.user.UserRegisterRequest;
import com.iflytek.uvoice.http.request.user.UserSendSmsRequest;
import com.iflytek.uvoice.http.result.user.User_loginResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** The work's synthesis goes to the server replacement and comes back as an mp3 and its PCM. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TtsAudioManagerTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        UserSession.getInstance().userInfo = null;
    }

    @After
    public void tearDown() {
        UserSession.getInstance().userInfo = null;
    }

    static class Result implements TtsAudioManager.SynthListener {
        String audio;
        String pcm;
        int error = -1;
        int progress;

        @Override
        public void onComplete(String audioPath, String micAudioPath) {
            audio = audioPath;
            pcm = micAudioPath;
        }

        @Override
        public void onError(int errCode) {
            error = errCode;
        }

        @Override
        public void onProgress(int p) {
            progress = p;
        }

        boolean done() {
            return pcm != null || error != -1;
        }
    }

    private Result synth(String text) throws InterruptedException {
        SynthInfo info = new SynthInfo();
        info.speaker_no = "60100";
        info.speaking_text = text;
        info.speaking_rate = "0";
        info.default_pitch = 50;
        Result r = new Result();
        new TtsAudioManager(RuntimeEnvironment.getApplication(), info, null, false, r).start();
        long end = System.currentTimeMillis() + 30000;
        while (!r.done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return r;
    }

    @Test
    public void synthesisesThroughTheServerForALoggedInUser() throws Exception {
        // the server synthesises only for a user
        assertEquals(TtsAudioManager.ERROR_SYNTH, synth("Hello there.").error);

        String phone = "137" + (10000000 + (int) (Math.random() * 89999999));
        AppCalls.run(cb -> new UserSendSmsRequest(cb, phone, "1"));
        AppCalls.run(cb -> new UserRegisterRequest(cb, phone, server.lastSmsCode(phone), "pw1"));
        User_loginResult login = AppCalls.run(cb -> new UserLoginRequest(cb, phone, "pw1"));
        UserSession.getInstance().userInfo = login.userInfo;

        Result r = synth("Hello there. This is a test.");
        assertEquals(-1, r.error);
        assertEquals(100, r.progress);
        assertTrue(new File(r.audio).length() > 0);
        // 16 kHz mono 16-bit: about a second of speech is tens of kilobytes
        assertTrue(new File(r.pcm).length() > 16000);
    }
}
