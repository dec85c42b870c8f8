/*
 * Drives a template's photo field from start to finish under Robolectric with native graphics.
 * PhotoPicker starts a gallery pick, copies the returned picture and opens TouchClipImgActivity on
 * the copy. The clip screen's result is then fed back to the picker, whose callback receives the
 * clipped bitmap. The test stands in for the system: it reads each started intent from the host
 * activity's shadow and replays the results through onActivityResult with the request codes the
 * picker issued.
 */
package com.iflytek.uvoice.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.iflytek.commonbizhelper.cropimage.TouchClipImgActivity;
import com.iflytek.domain.bean.videocreate.Poi_data;
import com.uvoice.peiyinsoftware.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** A template's photo field: gallery pick, copy, clip screen, and the clipped picture handed back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPickerFlowTest {

    @Test
    public void picksFromGalleryClipsAndHandsBackTheClip() throws Exception {
        // setup() takes the bare host Activity through create, start and resume, so it can start
        // activities for result and let its shadow record them.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = host.getCacheDir();
        File picked = new File(dir, "gallery.jpg");
        // An 800 by 600 solid green picture gives the gallery a real JPEG to return. The final
        // check then has green to find at the clip's centre.
        Bitmap b = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(picked)) { b.compress(Bitmap.CompressFormat.JPEG, 90, out); }
        File clip = new File(dir, "clip.jpg");
        // A one-slot array lets the callback lambda store the bitmap it receives, because a lambda
        // can only capture effectively final locals.
        final Bitmap[] ready = new Bitmap[1];
        PhotoPicker picker = new PhotoPicker((bitmap, path, inputPath) -> ready[0] = bitmap);

        Poi_data.Poi area = new Poi_data.Poi();
        picker.pickImage(host, new File(dir, "mask.png").getAbsolutePath(), area, clip.getAbsolutePath());
        ShadowActivity.IntentForResult gallery = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        assertEquals("image/*", gallery.intent.getType());
        assertEquals(594, area.width); // a field without a size gets the default frame

        picker.onActivityResult(gallery.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult clipStart = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(TouchClipImgActivity.class.getName(), clipStart.intent.getComponent().getClassName());
        assertTrue(new File(clipStart.intent.getStringExtra("clip_img_path")).length() > 0); // the pick, copied

        TouchClipImgActivity clipper = Robolectric.buildActivity(TouchClipImgActivity.class, clipStart.intent).setup().get();
        android.widget.ImageView clipView = clipper.findViewById(R.id.corp_iamge);
        boolean confirmed = false;
        // Runs the main looper until the clip screen finishes, for at most 500 rounds of 10 ms
        // (about 5 s). Confirm is clicked once, and only after the picture has been decoded into
        // the view.
        for (int i = 0; i < 500 && !clipper.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!confirmed && clipView.getDrawable() != null) {
                confirmed = clipper.findViewById(R.id.right_btn).performClick();
            }
            Thread.sleep(10);
        }
        // The clip screen's own result intent goes to the picker under the request code the clip
        // screen was started with, as the system would deliver it.
        assertEquals(Activity.RESULT_OK, shadowOf(clipper).getResultCode());
        picker.onActivityResult(clipStart.requestCode, Activity.RESULT_OK, shadowOf(clipper).getResultIntent());
        assertNotNull(ready[0]);
        // The centre pixel of the returned clip must still read as green, with green above 200 and
        // red below 60, which allows for JPEG loss.
        int px = ready[0].getPixel(ready[0].getWidth() / 2, ready[0].getHeight() / 2);
        assertTrue(Color.green(px) > 200 && Color.red(px) < 60);
    }
}
