/*
 * Drives the DIY H5 screens the way the app opens them, against the test server. The screens are
 * fragments hosted by name in BaseTitleFragmentActivity, or in BaseNoTitleFragmentActivity for the
 * preview. When a screen starts another activity, the test rebuilds it from the recorded intent,
 * because Robolectric records starts but does not launch them. One test runs a template from
 * preview, through naming and cover upload, to the pay page. Another plays preview audio and
 * pauses and resumes it through the JavaScript bridge's page callbacks. A third lists, shares and
 * deletes a saved work. Every wait goes through await, which pumps the main looper.
 */
package com.iflytek.uvoice.create.diyh5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ListView;

import com.iflytek.commonactivity.BaseNoTitleFragmentActivity;
import com.iflytek.commonbizhelper.uploader.oss.ShadowInetAddresses;
import com.iflytek.common.system.StorageDirs;
import com.iflytek.commonactivity.BaseTitleFragmentActivity;
import com.iflytek.domain.bean.H5Works;
import com.iflytek.stubserver.AppCalls;
import com.iflytek.stubserver.TestServer;
import com.iflytek.uvoice.create.diyh5.previewdiy.DiyH5PreviewFragment;
import com.iflytek.uvoice.create.pay.PayOrderActivity;
import com.iflytek.uvoice.create.diyh5.previewdiy.DiyH5PreviewJsBridge;
import com.iflytek.uvoice.create.diyh5.previewdiy.reuqest.WorksSynthRequest;
import com.iflytek.uvoice.create.diyh5.template.H5TemplateListFragment;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.musicplayer.MusicPlayer;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.stubserver.StubServer;
import com.iflytek.uvoice.helper.PlayerServiceHelper;
import com.iflytek.uvoice.res.ScreenTests;
import com.iflytek.uvoice.create.diyh5.works.H5WorkShareFragment;
import com.iflytek.uvoice.create.diyh5.works.H5WorksFragment;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.helper.pay.PayQueriesTest;
import com.iflytek.uvoice.http.request.config.AppBaseConfigRequest;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.request.user.H5WorksQryListRequest;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.http.result.user.H5WorksListResult;
import com.uvoice.peiyinsoftware.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

/** The DIY H5 screens as the app opens them (in BaseTitleFragmentActivity), against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class DiyH5ScreensTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        ReflectionHelpers.setStaticField(StorageDirs.class, "instance", null); // this test's storage
    }

    /**
     * Polls for up to 20 s, idling the main looper every 10 ms so callbacks posted by background
     * requests get delivered. The final assertion turns a timeout into a "timed out" failure
     * instead of a later, less clear one.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Hosts the given fragment by passing its class name in the "fragment_class_name" extra.
     * setup() runs the lifecycle up to resumed.
     */
    private static Activity open(Class<?> fragment) {
        return Robolectric.buildActivity(BaseTitleFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BaseTitleFragmentActivity.class)
                        .putExtra("fragment_class_name", fragment.getName())).setup().get();
    }

    private static int count(ListView list) {
        // Returns -1 while no adapter is set, so "not loaded yet" is told apart from an empty
        // list. For example, count(list) == 0 only holds once an adapter exists and has no rows.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** A template from the list opens its preview; the user picks the type and names the work, the page
     *  hands over its cover; the cover is uploaded, the work saved with its name and its order opened on the pay page. */
    @Test
    @Config(shadows = ShadowInetAddresses.class)
    public void templatePreviewIsNamedAndSaved() throws Exception {
        new PayQueriesTest().setUp();
        AppBaseConfigResult config = AppCalls.run(cb -> new AppBaseConfigRequest(cb, "1.0.35"));
        // fetched as at start
        CacheForEverHelper.cacheAppBaseConfig(config);
        Activity templates = open(H5TemplateListFragment.class);
        ListView list = templates.findViewById(R.id.diyh5_list);
        await(() -> count(list) > 0);
        // Calls the item click listener for row 0 with no row view.
        list.performItemClick(null, 0, 0);
        // Picking a template starts a new activity, and getNextStartedActivity hands back the
        // recorded intent.
        Intent open = shadowOf(templates).getNextStartedActivity();
        assertEquals(DiyH5PreviewFragment.class.getName(), open.getStringExtra("fragment_class_name"));
        // The recorded intent is built into a real activity so the preview fragment actually runs.
        FragmentActivity a = Robolectric.buildActivity(BaseNoTitleFragmentActivity.class, open).setup().get();
        // The hosted preview is the host's only fragment. It is needed to build the JavaScript
        // bridge below.
        DiyH5PreviewFragment preview = (DiyH5PreviewFragment) a.getSupportFragmentManager().getFragments().get(0);
        a.findViewById(R.id.create_work_btn).performClick();
        // Idling lets the dialog that the click posts appear before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing direct creation on the first dialog leads to the name dialog that is read next.
        ShadowDialog.getLatestDialog().findViewById(R.id.direct_create_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.main_name_edit)).setText("My card");
        ((EditText) name.findViewById(R.id.sub_name_edit)).setText("for you");
        name.findViewById(R.id.dlg_ok).performClick();

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8×8 PNG is sent as a base64 data URL, as the page's script would send its first page
        // image. This sets off the cover upload and then the save.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        new DiyH5PreviewJsBridge(a, preview).firstpageImg("data:image/png;base64,"
                + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        // the work's order (its template's price) opens the pay page
        Intent[] pay = new Intent[1];
        // getNextStartedActivity consumes each intent it returns, so the first non-null one is
        // kept in the array. The || short-circuit stops polling once it is found.
        await(() -> pay[0] != null || (pay[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(PayOrderActivity.class.getName(), pay[0].getComponent().getClassName());
        assertEquals(500, ((Pay_order_genResult) pay[0].getSerializableExtra("payorder_result")).payOrder.h5_real_amount);
        // The saved work is read back through the app's own list request, and the first entry is
        // the one just saved.
        H5Works saved = ((H5WorksListResult) AppCalls.run(cb -> new H5WorksQryListRequest(cb, 0, 20))).workses.get(0);
        assertEquals("My card", saved.works_name);
        assertTrue(saved.thumb_url.contains("diyh5_img"));
    }

    /** The preview plays the work's audio; the page hidden pauses it, shown again resumes it. */
    @Test
    public void previewAudioPausesWhileThePageIsHidden() throws Exception {
        // This start returns the StubServer, whose file URL serves as the work's audio.
        StubServer server = ScreenTests.start();
        Activity templates = open(H5TemplateListFragment.class);
        ListView list = templates.findViewById(R.id.diyh5_list);
        await(() -> count(list) > 0);
        list.performItemClick(null, 0, 0);
        DiyH5AudioParams audio = new DiyH5AudioParams();
        audio.mSynthInfo = new SynthInfo();
        audio.mSynthInfo.outputUrl = server.fileUrl("sample.wav");
        // The media info is registered for the exact data source the player will be given: a 60000
        // ms duration and 0 preparation delay. Without it the shadow player has no media for that
        // URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.mSynthInfo.outputUrl), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The audio extra is added before the preview is built, so the fragment finds it when it
        // is created.
        Intent open = shadowOf(templates).getNextStartedActivity().putExtra("diy_h5_create_audio_result", audio);
        FragmentActivity a = Robolectric.buildActivity(BaseNoTitleFragmentActivity.class, open).setup().get();
        // The bridge is built directly to make the calls the page's JavaScript would make.
        DiyH5PreviewJsBridge page = new DiyH5PreviewJsBridge(a, (DiyH5PreviewFragment) a.getSupportFragmentManager().getFragments().get(0));
        PlayerService player = PlayerServiceHelper.getPlayerService();
        // pageReady is the call that starts playback, so the state can then be awaited as PLAYING.
        page.pageReady();
        await(() -> player.getState() == MusicPlayer.PlayState.PLAYING);
        page.pageHidden("");
        await(() -> player.getState() == MusicPlayer.PlayState.PAUSED);
        page.pageShown("");
        await(() -> player.getState() == MusicPlayer.PlayState.PLAYING);
    }

    /** A saved H5 work is listed in the user's H5 works; its panel opens the share page and deletes it. */
    @Test
    public void h5WorkIsListedSharedAndDeleted() throws Exception {
        new PayQueriesTest().setUp();
        // One work is saved first, so the works list should show exactly one row.
        AppCalls.run(cb -> new WorksSynthRequest("601", "{}", "", "", "My card", "for you", 0, cb));
        Activity a = open(H5WorksFragment.class);
        ListView list = a.findViewById(R.id.diyh5_list);
        await(() -> count(list) == 1);

        list.performItemClick(null, 0, 0);
        // Share opens another activity hosting H5WorkShareFragment, so the check is on the started
        // intent's extra.
        ShadowDialog.getLatestDialog().findViewById(R.id.diyh5_manage_share).performClick();
        assertEquals(H5WorkShareFragment.class.getName(),
                shadowOf(a).getNextStartedActivity().getStringExtra("fragment_class_name"));

        // The row is clicked again so a fresh panel offers the delete action.
        list.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.diyh5_manage_delete).performClick();
        // The list empties first. The server is then asked directly, to show the work is really
        // gone and not only hidden.
        await(() -> count(list) == 0);
        assertEquals(0, ((H5WorksListResult) AppCalls.run(cb -> new H5WorksQryListRequest(cb, 0, 20))).size());
    }
}
