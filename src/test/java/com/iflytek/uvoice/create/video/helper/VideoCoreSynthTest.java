package com.iflytek.uvoice.create.video.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Job: with a template text changed, the video is synthesised in SynthVideoService into a real
 * video file carrying the dubbed audio (the new words synthesised, mixed into voice and music),
 * started the way VideoSynthHelper starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoCoreSynthTest {

    private String result;
    private boolean failed;
    private final List<Integer> progress = new ArrayList<>();

    @Test
    public void changedTextIsDubbedIntoTheSynthesisedVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CacheForEverHelper.init(app);
        StubServer server = TestServer.start();
        String phone = "138" + (10000000 + (int) (Math.random() * 89999999));
        AppCalls.run(cb -> new UserSendSmsRequest(cb, phone, "1"));
        AppCalls.run(cb -> new UserRegisterRequest(cb, phone, server.lastSmsCode(phone), "pw1"));
        User_loginResult login = AppCalls.run(cb -> new UserLoginRequest(cb, phone, "pw1"));
        UserSession.getInstance().userInfo = login.userInfo;

        // the template's material package, unpacked as the detail page does
        File zip = new File(app.getCacheDir(), "video_city.zip");
        try (InputStream in = new URL(server.baseUrl() + "files/video_city.zip").openStream()) {
            Files.write(zip.toPath(), in.readAllBytes());
        }
        String dir = new File(app.getCacheDir(), "video_city").getPath() + "/";
        Unzipper.unzip(zip.getPath(), dir);
        VideoTemplate template = new VideoTemplate();
        template.id = "501";
        template.name = "City lights";
        template.video_duration = 6;
        template.mMaterialFilePath = dir;
        VideotmpConfig config = new VideotmpConfig(TextFileUtil.readText(dir + "config.txt"), dir);
        ((TextMaterial) config.materials.get(0)).setDestinate("the sea");

        VideoSynthHelper helper = new VideoSynthHelper(app, template, new VideoSynthHelper.Callback() {
            @Override public void onSuccess(String videoPath) { result = videoPath; }
            @Override public void onProgress(int p) { progress.add(p); }
            @Override public void onError() { failed = true; }
        });
        helper.loadConfig(config);
        helper.applyMaterials(config, false);

        for (int i = 0; i < 1200 && result == null && !failed; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null) {
                assertEquals(SynthVideoService.class.getName(), started.getComponent().getClassName());
                Robolectric.buildService(SynthVideoService.class, started).create().startCommand(0, 1);
            }
            Thread.sleep(50);
        }

        assertNotNull("synthesis did not succeed", result);
        // 1 = the changed clip's synthesis began; 85 = the video was made, then the mix
        assertEquals(1, (int) progress.get(0));
        assertTrue(progress.toString(), progress.contains(85));
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,duration",
                "-of", "csv=p=0", result).redirectErrorStream(true).start();
        String streams = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(streams, 0, p.waitFor());
        assertTrue(streams, streams.contains("video"));
        // the audio runs as long as the longest input, the 6 s background music
        String audio = streams.substring(streams.indexOf("audio"));
        double seconds = Double.parseDouble(audio.substring(audio.indexOf(',') + 1).trim().split("\\s")[0]);
        assertTrue(audio, seconds > 5.5 && seconds < 6.5);
        helper.destroy();
    }
}
