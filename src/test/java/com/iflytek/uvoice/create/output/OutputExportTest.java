package com.iflytek.uvoice.create.output;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.iflytek.common.system.StorageDirs;
import com.iflytek.controlview.dialog.TipDialog;
import com.iflytek.stubserver.AppCalls;
import com.iflytek.stubserver.StubServer;
import com.iflytek.stubserver.TestServer;
import com.iflytek.uvoice.create.QrOutputActivity;
import com.iflytek.uvoice.helper.pay.PayQueriesTest;
import com.iflytek.uvoice.http.request.VideoWorksSaveRequest;
import com.iflytek.uvoice.http.result.Video_works_saveResult;
import com.uvoice.peiyinsoftware.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.function.BooleanSupplier;


/** A saved work's export as the pay success page starts it (audio work, type 0), against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class OutputExportTest {
    private StubServer server;
    private Activity activity;
    private WorksExporter exporter;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the folders of this test's storage, not a former test's
        ReflectionHelpers.setStaticField(StorageDirs.class, "instance", null);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** As the app's screens do when they go away: the exporter stops listening for share results. */
    @After
    public void release() {
        exporter.release();
    }

    private Dialog export(String url) {
        exporter = new WorksExporter(activity, 0);
        exporter.shareTitle = "mywork";
        exporter.startOutputFromUrl(url, "7");
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser instanceof OutputPlatformDialog);
        return chooser;
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Saved to the phone: the file lands in the works folder and the finish dialog is shown. */
    @Test
    public void savedToThePhone() throws Exception {
        export(server.fileUrl("sample.wav")).findViewById(R.id.btn_send_by_phone).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof TipDialog);
        assertTrue(new File(StorageDirs.getInstance().getWorksDir(), "mywork" + "sample.wav").length() > 44);
    }

    /** A download that fails (no such file on the server) reports the failure. */
    @Test
    public void failedDownloadReportsItsError() throws Exception {
        export(server.fileUrl("missing.wav")).findViewById(R.id.btn_send_by_phone).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.output_failed), ShadowToast.getTextOfLatestToast());
    }

    /** A video work's link: the exporter polls the server for the video until it is done, then offers the platforms. */
    @Test
    public void videoIsPolledThenOffered() throws Exception {
        new PayQueriesTest().setUp();
        Video_works_saveResult saved = AppCalls.run(cb -> {
            VideoWorksSaveRequest save = new VideoWorksSaveRequest(cb);
            save.templateId = "501";
            save.name = "clip";
            save.templateType = 1;
            save.videoUrl = server.fileUrl("video_city.mp4");
            return save;
        });
        exporter = new WorksExporter(activity, 1);
        String[] url = new String[1];
        exporter.setResultListener(u -> url[0] = u);
        exporter.startOutputFromUrl("", saved.works_id);
        ShadowDialog.getLatestDialog().findViewById(R.id.output_link).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof OutputPlatformDialog2);
        assertEquals(server.fileUrl("video_city.mp4"), url[0]);
    }

    /** WeChat export without WeChat says so; the QR export opens the QR screen, which shows the work's address. */
    @Test
    public void weixinMissingAndQrScreen() throws Exception {
        Dialog chooser = export(server.fileUrl("sample.wav"));
        chooser.findViewById(R.id.btn_send_by_wx).performClick();
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        chooser.findViewById(R.id.btn_send_by_pc).performClick();
        Intent qr = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(QrOutputActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals("7", qr.getStringExtra("worksid"));
    }
}
