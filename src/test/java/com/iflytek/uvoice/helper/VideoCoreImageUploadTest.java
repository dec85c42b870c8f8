/*
 * Tests ImageMaterialUploader, which sends a video template's photos to the stub server and writes
 * each returned address into that material's replaced_img. Materials that already have an address
 * are skipped, and start returns false when nothing is left to send. The listener records each
 * callback as a short string in events, so a whole run's order can be compared with one toString.
 * await idles the main looper until an expected final event appears.
 */
package com.iflytek.uvoice.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iflytek.domain.bean.ImageMaterial;
import com.iflytek.domain.bean.Material;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.config.UserSession;
import com.iflytek.stubserver.AppCalls;
import com.iflytek.stubserver.StubServer;
import com.iflytek.stubserver.TestServer;
import com.iflytek.uvoice.http.request.user.UserLoginRequest;
import com.iflytek.uvoice.http.request.user.UserRegisterRequest;
import com.iflytek.uvoice.http.request.user.UserSendSmsRequest;
import com.iflytek.uvoice.http.result.user.User_loginResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Job: the photos the user put into a video template go to the server before the work is saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoCoreImageUploadTest {

    private StubServer server;
    /**
     * Shared by every callback of the listener below. JUnit builds a new test instance for each
     * test method, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    private final ImageMaterialUploader.ImageUploadListener listener = new ImageMaterialUploader.ImageUploadListener() {
        @Override public void onUploadSuccess(String filePath, String url) { events.add("ok " + new File(filePath).getName()); }
        @Override public void onUploadFailed() { events.add("failed"); }
        @Override public void onAllUploaded() { events.add("all"); }
        @Override public void onUploadFailed2() { events.add("end"); }
    };

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        UserSession.getInstance().userInfo = null;
    }

    /**
     * Writes a small file with distinct content to the cache dir, so each upload has real bytes to
     * compare. A null replaced means the photo still has to be uploaded.
     */
    private ImageMaterial image(String name, String replaced) throws Exception {
        ImageMaterial m = new ImageMaterial();
        m.type = Material.TYPE_IMAGE;
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), ("photo " + name).getBytes("UTF-8"));
        m.mDesImgPath = f.getPath();
        m.replaced_img = replaced;
        return m;
    }

    private VideoTemplate template(ImageMaterial... images) {
        VideoTemplate t = new VideoTemplate();
        t.materials = new ArrayList<Material>();
        for (ImageMaterial m : images) t.materials.add(m);
        return t;
    }

    /**
     * Waits up to 800 rounds of 25 ms, about 20 s, and returns without failing; the callers check
     * events afterwards.
     */
    private void await(String last) throws InterruptedException {
        for (int i = 0; i < 800 && !events.contains(last); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void replacedPhotosAreUploadedAndTheirAddressesKept() throws Exception {
        String phone = "139" + (10000000 + (int) (Math.random() * 89999999));
        AppCalls.run(cb -> new UserSendSmsRequest(cb, phone, "1"));
        AppCalls.run(cb -> new UserRegisterRequest(cb, phone, server.lastSmsCode(phone), "pw1"));
        User_loginResult login = AppCalls.run(cb -> new UserLoginRequest(cb, phone, "pw1"));
        UserSession.getInstance().userInfo = login.userInfo;

        ImageMaterial a = image("a.jpg", null);
        // Already carries an address, so the uploader must skip it and report no upload for it.
        ImageMaterial done = image("b.jpg", "http://already/uploaded.jpg");
        ImageMaterial c = image("c.jpg", null);
        assertTrue(new ImageMaterialUploader(template(a, done, c), listener).start(RuntimeEnvironment.getApplication()));
        await("all");

        // Only a and c produce success events, in template order, followed by a single all.
        assertEquals("[ok a.jpg, ok c.jpg, all]", events.toString());
        assertEquals("http://already/uploaded.jpg", done.replaced_img);
        // Downloads the address the server gave c and compares its bytes with the local file.
        try (InputStream in = new URL(c.replaced_img).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(c.mDesImgPath).toPath()), in.readAllBytes());
        }
    }

    @Test
    public void refusedUploadEndsTheBatchAndNothingToUploadStartsNothing() throws Exception {
        // not logged in: the server refuses
        ImageMaterial a = image("a.jpg", null);
        ImageMaterial b = image("b.jpg", null);
        assertTrue(new ImageMaterialUploader(template(a, b), listener).start(RuntimeEnvironment.getApplication()));
        // The refusal ends the batch: a single failed, then end, with no second failed for b.
        await("end");
        assertEquals("[failed, end]", events.toString());
        assertNull(a.replaced_img);
        assertNull(b.replaced_img);

        // A template whose only photo already has an address leaves nothing to upload, so start
        // returns false.
        assertFalse(new ImageMaterialUploader(template(image("d.jpg", "http://x/d.jpg")), listener)
                .start(RuntimeEnvironment.getApplication()));
    }
}
