/*
 * Drives the video template screens under Robolectric against the stub server started before each
 * test. It covers the template list, a detail page opened by intent, the preview player while
 * music plays, the create button's font-then-materials order, and a deep link resolved to a
 * detail. Asynchronous work is waited out with await, which idles the main looper between polls,
 * and private page state is read with field. openDetail is shared by three tests and returns only
 * once the detail page holds its price result, so the tests after it can read the price and
 * preview URL at once.
 */
package com.iflytek.uvoice.create.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.musicplayer.MusicPlayer;
import com.iflytek.musicplayer.NormalMusicItem;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.stubserver.TestServer;
import com.iflytek.uvoice.AppPlayer;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.video.helper.TtfDownloader;
import com.iflytek.uvoice.res.VideoDetailBase;
import com.iflytek.uvoice.res.ScreenTests;
import com.iflytek.uvoice.res.VideoTemplateActivity;
import com.iflytek.uvoice.videoplayer.VideoPlayer;
import com.uvoice.peiyinsoftware.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The home tab's video templates: the template list screen loads the served templates; a
 * template's detail page (opened as the home tab opens it) fetches the detail and plays its preview,
 * and its create button fetches a missing font before the template's material package.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoUiTemplateTest {

    @Before
    public void setUp() throws Exception {
        // Started before every test, so each request the activities send has the stub server to
        // answer it.
        TestServer.start();
    }

    /**
     * Polls done for up to 20 seconds. Between polls it runs whatever is queued on the main
     * looper, so callbacks posted by background work are delivered, then sleeps 10 ms to let those
     * threads progress. The condition is checked before any idling, so one that is already true
     * returns at once. ok keeps the last result, so a timeout fails with "timed out" instead of
     * passing. VideoUiWorkTest reuses this method.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        boolean ok;
        while (!(ok = done.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", ok);
    }

    @Test
    public void templateListLoads() throws Exception {
        // setup() runs the activity through create, start and resume; the grid fills only later,
        // once the template list arrives, so its count is awaited before the first item is read.
        VideoTemplateActivity activity = Robolectric.buildActivity(VideoTemplateActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gridview);
        await(() -> grid.getAdapter().getCount() == 2);
        assertEquals("City lights", ((VideoTemplate) grid.getAdapter().getItem(0)).name);
    }

    /**
     * Reads a private field by reflection. getDeclaredField sees only fields declared on cls
     * itself, not inherited ones, so cls must be the declaring class; that is why controller is
     * read through BaseTitleActivity and videoUrl through VideoDetailBase. A missing field or
     * denied access becomes an AssertionError that fails the test.
     */
    static Object field(Class<?> cls, String name, Object of) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(of);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens a template's detail as the home tab does and waits for its detail and prices. */
    private VideoDetailActivity openDetail(String id) throws Exception {
        // Only the id and template_type "1" are set; the price and preview the tests check must
        // therefore come from the server.
        VideoTemplate template = new VideoTemplate();
        template.id = id;
        template.template_type = "1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class);
        intent.putExtra("video_template", template);
        VideoDetailActivity activity = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        // controller holds the page object that owns the detail's state; its priceResult field
        // stays null until the price request has answered.
        Object page = field(BaseTitleActivity.class, "controller", activity);
        // the detail asks for the template's prices next: let that finish too
        await(() -> field(VideoTemplateDetailFragment.class, "priceResult", page) != null);
        return activity;
    }

    @Test
    public void templateDetailPlaysItsPreview() throws Exception {
        VideoDetailActivity activity = openDetail("501");
        // 5.00 is the price the tests expect the stub server to hold for template 501.
        assertEquals("5.00", ((TextView) activity.findViewById(R.id.price)).getText().toString());
        Object page = field(BaseTitleActivity.class, "controller", activity);
        String playing = (String) field(VideoDetailBase.class, "videoUrl", page);
        // The preview URL comes from the fetched detail, so only its ending is checked, not the
        // server's host and port.
        assertTrue(playing, playing.endsWith("files/video_city.mp4"));
    }

    /**
     * The preview is ready while the user's music plays, so it does not start by itself: its
     * loading view goes and its play button shows (a load timeout would reset it later).
     */
    @Test
    public void aPreviewReadyWhileMusicPlaysShowsItsPlayButton() throws Exception {
        PlayerService music = AppPlayer.bind();
        // Binding is asynchronous; the application holds the player service only once the binding
        // is made, hence the wait before playing.
        await(() -> UVoiceApplication.getInstance().getPlayerService() != null);
        File song = File.createTempFile("song", ".mp3");
        // Robolectric's MediaPlayer shadow needs media info registered for a data source before it
        // can prepare it. The song gets 600000 ms (ten minutes) and no preparation delay, so it
        // keeps playing for the whole test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(600000, 0));
        music.play(new NormalMusicItem(song.getPath()));
        await(() -> music.getState() == MusicPlayer.PlayState.PLAYING);
        VideoDetailActivity activity = openDetail("501");
        Object page = field(BaseTitleActivity.class, "controller", activity);
        String preview = (String) field(VideoDetailBase.class, "videoUrl", page);
        // The preview gets 15000 ms and no preparation delay, so it prepares as soon as the page
        // loads it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(preview), new ShadowMediaPlayer.MediaInfo(15000, 0));
        // the window makes the preview's surface, as on a device
        Surface surface = new Surface(new SurfaceTexture(false));
        // The fake holder is subclassed only so that getSurface returns a real Surface.
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        SurfaceView surfaceView = activity.findViewById(R.id.surfaceview);
        // Every callback registered on the SurfaceView's fake holder is told the surface exists,
        // as a window would do when the view is shown.
        for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        VideoPlayer video = (VideoPlayer) field(VideoDetailBase.class, "videoPlayer", page);
        // The shadow of this MediaPlayer reports the PREPARED state waited on below.
        MediaPlayer player = (MediaPlayer) field(VideoPlayer.class, "player", video);
        // the page loads the preview after its delay
        ScreenTests.waitFor("preview prepared", () -> shadowOf(player).getState() == ShadowMediaPlayer.State.PREPARED);
        assertEquals(MusicPlayer.PlayState.PLAYING, music.getState());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_video_layout).getVisibility());
    }

    @Test
    public void missingFontIsDownloadedBeforeTheMaterials() throws Exception {
        VideoDetailActivity activity = openDetail("502");
        Object page = field(BaseTitleActivity.class, "controller", activity);
        TtfDownloader fonts = TtfDownloader.getInstance();
        // Deleting the font file makes the downloader treat the font as missing, so the create
        // click has to fetch it.
        new File(fonts.getFontPath()).delete();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // an SD card with room
        // registerStats takes the path, 1000 blocks, 500 free and 500 available: half of the
        // external storage is free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
        activity.findViewById(R.id.create_btn_layout).performClick();
        VideoTemplate template = (VideoTemplate) field(VideoTemplateDetailFragment.class, "template", page);
        assertNull(template.mMaterialZipFilePath); // nothing fetched before the font is there
        // The font download started by the click has to end before anything else is fetched.
        await(fonts::isDownloaded);
        // then the template's material package is fetched and its config read
        await(() -> field(VideoTemplateDetailFragment.class, "videoConfig", page) != null);
        // config.txt in the material folder shows that the package was downloaded and unpacked,
        // not only that its config was parsed.
        assertTrue(new File(template.mMaterialFilePath, "config.txt").isFile());
    }

    @Test
    public void linkWithAnIdLoadsAndOpensTheTemplateDetail() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailLoadActivity.class);
        // The id comes only from the link's query, so the name checked below must come from a
        // template the loader fetched.
        intent.setData(Uri.parse("uvoice://videodetail?id=501"));
        VideoDetailLoadActivity activity = Robolectric.buildActivity(VideoDetailLoadActivity.class, intent).setup().get();
        // The loader finishes itself after starting the detail; Robolectric records that start
        // instead of launching it, and getNextStartedActivity returns it.
        await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("City lights", ((VideoTemplate) next.getSerializableExtra("video_template")).name);
    }
}
