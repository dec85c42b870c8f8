/*
 * Drives VideoSynthHelper on the real material package of template 501 as the stub server serves
 * it. A user is registered and logged in, and the zip is downloaded and unpacked into the cache.
 * Its config is read, the first text material is changed, and loadConfig then applyMaterials start
 * the work. The test runs each SynthVideoService start the helper makes, and collects the
 * callback's error, progress and success to see where the run stops.
 */
package com.iflytek.uvoice.create.video.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.iflytek.domain.bean.TextMaterial;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.bean.videocreate.VideotmpConfig;
import com.iflytek.domain.config.UserSession;
import com.iflytek.stubserver.AppCalls;
import com.iflytek.stubserver.StubServer;
import com.iflytek.stubserver.TestServer;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.helper.Unzipper;
import com.iflytek.uvoice.http.request.user.UserLoginRequest;
import com.iflytek.uvoice.http.request.user.UserRegisterRequest;
import com.iflytek.uvoice.http.request.user.UserSendSmsRequest;
import com.iflytek.uvoice.http.result.user.User_loginResult;
import com.iflytek.uvoice.service.SynthVideoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Job: with a template text changed, the new words are synthesised and SynthVideoService is
 * started the way VideoSynthHelper starts it; the dubbed audio's mix stops there, as DubbingMixer's
 * ffmpeg command texts are hidden strings in the code: the synthesis fails and leaves no video.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoCoreSynthTest {

    /**
     * Filled by the callback: the result path, the error flag and every progress value in the
     * order reported.
     */
    private String result;
    private boolean failed;
    private final List<Integer> progress = new ArrayList<>();

    @Test
    public void changedTextIsSynthesisedAndTheDubbedMixStopsAtItsHiddenCommand() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CacheForEverHelper.init(app);
        StubServer server = TestServer.start();
        // A fresh eleven-digit number starting with 138, so registration most likely meets an
        // unused phone.
        String phone = "138" + (10000000 + (int) (Math.random() * 89999999));
        AppCalls.run(cb -> new UserSendSmsRequest(cb, phone, "1"));
        // The code read here is the one the server issued for this number in the call before, so
        // the send must come first.
        AppCalls.run(cb -> new UserRegisterRequest(cb, phone, server.lastSmsCode(phone), "pw1"));
        User_loginResult login = AppCalls.run(cb -> new UserLoginRequest(cb, phone, "pw1"));
        // The new user is put in the session, as an app login would leave it.
        UserSession.getInstance().userInfo = login.userInfo;

        // the template's material package, unpacked as the detail page does
        File zip = new File(app.getCacheDir(), "video_city.zip");
        // The zip is fetched straight from the server's files path and written whole, after being
        // read fully into memory.
        try (InputStream in = new URL(server.baseUrl() + "files/video_city.zip").openStream()) {
            Files.write(zip.toPath(), in.readAllBytes());
        }
        // The folder ends in a slash because config.txt is appended to it directly below.
        String dir = new File(app.getCacheDir(), "video_city").getPath() + "/";
        Unzipper.unzip(zip.getPath(), dir);
        VideoTemplate template = new VideoTemplate();
        template.id = "501";
        template.name = "City lights";
        template.video_duration = 6;
        template.mMaterialFilePath = dir;
        // The config is parsed from config.txt with the folder as its base; its first material
        // must be a text material, or the cast that follows throws.
        VideotmpConfig config = new VideotmpConfig(TextFileUtil.readText(dir + "config.txt"), dir);
        ((TextMaterial) config.materials.get(0)).setDestinate("the sea");

        VideoSynthHelper helper = new VideoSynthHelper(app, template, new VideoSynthHelper.Callback() {
            @Override public void onSuccess(String videoPath) { result = videoPath; }
            @Override public void onProgress(int p) { progress.add(p); }
            @Override public void onError() { failed = true; }
        });
        helper.loadConfig(config);
        helper.applyMaterials(config, false);

        // Runs up to 1200 rounds of 50 ms, about a minute. Each round runs the main looper, then
        // any service started, after checking that it is SynthVideoService.
        for (int i = 0; i < 1200 && result == null && !failed; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null) {
                assertEquals(SynthVideoService.class.getName(), started.getComponent().getClassName());
                Robolectric.buildService(SynthVideoService.class, started).create().startCommand(0, 1);
            }
            Thread.sleep(50);
        }

        assertTrue("the mix did not stop", failed);
        assertNull(result);
        // 1 = the changed clip's synthesis began, 4 = it was synthesised
        assertEquals(1, (int) progress.get(0));
        assertEquals(4, (int) progress.get(1));
        // No .mp4 in the working folder: the stopped mix left no video behind.
        String[] videos = new File(helper.getEditDir()).list((d, name) -> name.endsWith(".mp4"));
        assertEquals(0, videos.length);
        helper.destroy();
    }
}
