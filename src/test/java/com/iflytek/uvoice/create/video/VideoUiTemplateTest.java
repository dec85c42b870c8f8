package com.iflytek.uvoice.create.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.stubserver.TestServer;
import com.iflytek.uvoice.create.video.helper.TtfDownloader;
import com.iflytek.uvoice.res.VideoDetailBase;
import com.iflytek.uvoice.res.VideoTemplateActivity;
import com.uvoice.peiyinsoftware.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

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
        TestServer.start();
    }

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
        VideoTemplateActivity activity = Robolectric.buildActivity(VideoTemplateActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gridview);
        await(() -> grid.getAdapter().getCount() == 2);
        assertEquals("City lights", ((VideoTemplate) grid.getAdapter().getItem(0)).name);
    }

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
        VideoTemplate template = new VideoTemplate();
        template.id = id;
        template.template_type = "1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class);
        intent.putExtra("video_template", template);
        VideoDetailActivity activity = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        Object page = field(BaseTitleActivity.class, "controller", activity);
        // the detail asks for the template's prices next: let that finish too
        await(() -> field(VideoTemplateDetailFragment.class, "priceResult", page) != null);
        return activity;
    }

    @Test
    public void templateDetailPlaysItsPreview() throws Exception {
        VideoDetailActivity activity = openDetail("501");
        assertEquals("5.00", ((TextView) activity.findViewById(R.id.price)).getText().toString());
        Object page = field(BaseTitleActivity.class, "controller", activity);
        String playing = (String) field(VideoDetailBase.class, "videoUrl", page);
        assertTrue(playing, playing.endsWith("files/video_city.mp4"));
    }

    @Test
    public void missingFontIsDownloadedBeforeTheMaterials() throws Exception {
        VideoDetailActivity activity = openDetail("502");
        Object page = field(BaseTitleActivity.class, "controller", activity);
        TtfDownloader fonts = TtfDownloader.getInstance();
        new File(fonts.getFontPath()).delete();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // an SD card with room
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
        activity.findViewById(R.id.create_btn_layout).performClick();
        VideoTemplate template = (VideoTemplate) field(VideoTemplateDetailFragment.class, "template", page);
        assertNull(template.mMaterialZipFilePath); // nothing fetched before the font is there
        await(fonts::isDownloaded);
        // then the template's material package is fetched and its config read
        await(() -> field(VideoTemplateDetailFragment.class, "videoConfig", page) != null);
        assertTrue(new File(template.mMaterialFilePath, "config.txt").isFile());
    }

    @Test
    public void linkWithAnIdLoadsAndOpensTheTemplateDetail() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailLoadActivity.class);
        intent.setData(Uri.parse("uvoice://videodetail?id=501"));
        VideoDetailLoadActivity activity = Robolectric.buildActivity(VideoDetailLoadActivity.class, intent).setup().get();
        await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("City lights", ((VideoTemplate) next.getSerializableExtra("video_template")).name);
    }
}
