/*
 * Runs VideoSynthHelper on local material folders in the cache, with no server. Each test builds a
 * template and a one-image config for its folder, then calls loadConfig and applyMaterials in that
 * order. The helper starts SynthVideoService by intent, and Robolectric only records such a start.
 * The first test therefore builds and runs each recorded service itself and waits for the
 * callback's success or error; the second waits only for the start.
 */
package com.iflytek.uvoice.create.video.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.bean.videocreate.VideotmpConfig;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.service.SynthVideoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A package without voice-over and music can't be dubbed: the synthesis fails and leaves no video. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoCoreSynthFailureTest {

    /**
     * Set by the callback, the video path on success or the failed flag on error; the loop below
     * stops on either.
     */
    private String result;
    private boolean failed;

    @Test
    public void packageWithoutAudioFailsAndLeavesNoVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The @Config application is the plain android Application, so the test sets this helper
        // up itself.
        CacheForEverHelper.init(app);
        // The folder stays empty, with no voice-over or music files for the synthesis to use.
        File dir = new File(app.getCacheDir(), "noaudio");
        dir.mkdirs();
        VideoTemplate template = new VideoTemplate();
        template.id = "502";
        template.name = "Holiday";
        template.mMaterialFilePath = dir.getPath() + "/";
        VideotmpConfig config = new VideotmpConfig("{\"materials\":[{\"id\":\"p1\",\"type\":\"image\"}]}",
                template.mMaterialFilePath);

        VideoSynthHelper helper = new VideoSynthHelper(app, template, new VideoSynthHelper.Callback() {
            @Override public void onSuccess(String videoPath) { result = videoPath; }
            @Override public void onProgress(int p) { }
            @Override public void onError() { failed = true; }
        });
        helper.loadConfig(config);
        helper.applyMaterials(config, false);
        // Runs up to 600 rounds of 50 ms, about 30 seconds. Each round runs the main looper, then
        // takes the next service the app started, if any. It runs that service by building
        // SynthVideoService with the intent and calling create and startCommand with flags 0 and
        // start id 1.
        for (int i = 0; i < 600 && result == null && !failed; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null) {
                Robolectric.buildService(SynthVideoService.class, started).create().startCommand(0, 1);
            }
            Thread.sleep(50);
        }

        assertTrue(failed);
        assertNull(result);
        // The edit directory is the helper's working folder; no .mp4 there means the failed run
        // left no partial video.
        String[] videos = new File(helper.getEditDir()).list((d, name) -> name.endsWith(".mp4"));
        assertEquals(0, videos.length);
        helper.destroy();
    }

    /** A later run of a template finds its working folder left by an earlier one and still synthesises. */
    @Test
    public void workingFolderLeftByAnEarlierRunStillSynthesises() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CacheForEverHelper.init(app);
        File dir = new File(app.getCacheDir(), "subtitled");
        dir.mkdirs();
        // A subtitle file in the material folder, which the later run is expected to copy into its
        // working folder, as checked below.
        Files.write(new File(dir, "subtitle.txt").toPath(), "[0,5]${1:Hello}\n".getBytes(StandardCharsets.UTF_8));
        VideoTemplate template = new VideoTemplate();
        template.id = "503";
        template.name = "Greeting";
        template.mMaterialFilePath = dir.getPath() + "/";
        VideotmpConfig config = new VideotmpConfig("{\"materials\":[{\"id\":\"p1\",\"type\":\"image\"}]}",
                template.mMaterialFilePath);

        // earlier is only constructed, with no callback, to leave the template's working folder
        // behind for the second helper.
        VideoSynthHelper earlier = new VideoSynthHelper(app, template, null);
        VideoSynthHelper helper = new VideoSynthHelper(app, template, null);
        helper.loadConfig(config);
        helper.applyMaterials(config, false);
        Intent started = null;
        // Runs up to 200 rounds of 50 ms, about 10 seconds, waiting only for the service to be
        // started; the service is never run, so the null callbacks are never needed.
        for (int i = 0; i < 200 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedService();
            Thread.sleep(50);
        }

        assertTrue("the synthesis did not start", started != null);
        assertEquals(SynthVideoService.class.getName(), started.getComponent().getClassName());
        assertTrue(new File(helper.getEditDir(), "subtitle.txt").isFile());
        helper.destroy();
        earlier.destroy();
    }
}
