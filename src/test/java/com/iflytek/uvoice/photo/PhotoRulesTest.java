/*
 * Checks three rules the photo code keeps. EXIF orientation tags map to a rotation plus a mirror
 * flag. The edit screen refuses a pick once the selection limit is reached. The two pickers start
 * no crop screen for a cancelled, missing or unreadable pick. Native graphics mode makes
 * Bitmap.compress write real JPEG bytes, which ExifInterface and the helpers then read back from
 * the app's cache directory.
 */
package com.iflytek.uvoice.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;

import com.iflytek.commonactivity.BaseTitleFragmentActivity;
import com.iflytek.commonbizhelper.photosel.Photo;
import com.iflytek.domain.bean.videocreate.Poi_data;
import com.iflytek.uvoice.helper.ImagePicker;
import com.iflytek.uvoice.helper.PhotoPicker;
import com.uvoice.peiyinsoftware.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The rules the photo jobs rest on: EXIF orientation, the selection limit, cancelled picks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoRulesTest {

    /**
     * Writes a 40 by 20 JPEG at quality 90 and adds the orientation tag only when it is nonzero,
     * so tag 0 means a file with no orientation attribute at all.
     */
    static File jpeg(String name, int orientation) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // The stream is closed before ExifInterface opens the same path, so the tag is written
        // into a complete file.
        try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.JPEG, 90, out); }
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(f.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return f;
    }

    @Test
    public void exifOrientationGivesRotationAppliedAfterTheFlip() throws Exception {
        // tag -> degrees, mirrored
        int[][] table = {{0, 0, 0}, {1, 0, 0}, {2, 0, 1}, {3, 180, 0}, {4, 180, 1},
                {5, 270, 1}, {6, 90, 0}, {7, 90, 1}, {8, 270, 0}};
        // Each row is the tag, the expected degrees and 1 for mirrored. For example, tag 7 must
        // give 90 degrees mirrored, and tag 8 must give 270 degrees not mirrored.
        for (int[] row : table) {
            ExifOrientationHelper.Orientation o =
                    ExifOrientationHelper.parseOrientation(jpeg("o" + row[0] + ".jpg", row[0]).getAbsolutePath());
            assertEquals("tag " + row[0], row[1], o.degrees);
            assertEquals("tag " + row[0], row[2] == 1, o.mirrored);
        }
        // Only files named as JPEG are read.
        File png = jpeg("o6.png", 6);
        // Read as a JPEG, tag 6 would give 90 degrees, so getting 0 shows that the .png name alone
        // stops the read.
        assertEquals(0, ExifOrientationHelper.parseOrientation(png.getAbsolutePath()).degrees);
    }

    @Test
    public void editorRefusesANewPickAtTheLimit() throws Exception {
        Photo photo = new Photo();
        photo.originalPath = jpeg("limit.jpg", 0).getAbsolutePath();
        // A limit of 2 and a 100 by 100 crop size, which are the same parameter positions that
        // give 320 by 180 crops in the album test.
        SelectPhotoParams params = new SelectPhotoParams(2, 100, 100);
        params.mCurSelectPhoto = photo;
        // The selected count already equals the limit, so adding this photo would make 3 out of 2.
        params.mSelectedCount = 2;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseTitleFragmentActivity.class);
        // The generic activity builds the fragment named in this extra and hands it the parameters
        // extra.
        intent.putExtra("fragment_class_name", EditPhotoFragment.class.getName());
        intent.putExtra(SelectPhotoListFragment.SELECT_PARAMS, params);
        BaseTitleFragmentActivity activity = Robolectric.buildActivity(BaseTitleFragmentActivity.class, intent).setup().get();
        // Runs the work the fragment posted during setup before the click.
        shadowOf(Looper.getMainLooper()).idle();

        // The title bar's right button is the confirm action that would add the photo and crop it.
        activity.findViewById(R.id.right_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The refusal leaves the activity open and writes no crop path into the photo.
        assertNull(photo.destCropPath);
    }

    @Test
    public void cancelledPickOrMissingSourceOpensNoCropScreen() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String dest = new File(host.getCacheDir(), "dest.jpg").getAbsolutePath();
        String missing = new File(host.getCacheDir(), "missing.jpg").getAbsolutePath();
        // A one-element array lets the callback lambdas count calls. Any call fails the final
        // check.
        final int[] calls = {0};

        PhotoPicker photoPicker = new PhotoPicker((bitmap, path, input) -> calls[0]++);
        photoPicker.pickImage(host, "mask", new Poi_data.Poi(), dest);
        // The request code is taken from the gallery intent the picker started, so the result
        // below is routed as that picker's own.
        int code = shadowOf(host).getNextStartedActivityForResult().requestCode;
        // A cancelled result arrives with null data, and it must neither call back nor open a
        // crop.
        photoPicker.onActivityResult(code, Activity.RESULT_CANCELED, null);
        // The source file was never created, so the crop request must stop before starting any
        // activity.
        photoPicker.cropImage(host, "mask", new Poi_data.Poi(), missing, dest);

        ImagePicker imagePicker = new ImagePicker((bitmap, path, show) -> calls[0]++);
        imagePicker.pickImage(host, 0, 0, dest);
        code = shadowOf(host).getNextStartedActivityForResult().requestCode;
        imagePicker.handleResult(code, Activity.RESULT_CANCELED, null);
        imagePicker.cropImage(host, 0, 0, missing, dest);

        // Only the two gallery picks were started, no crop screen.
        for (int i = 0; i < 2; i++) {
            // The queue yields the started activities in order. Both are gallery picks, one from
            // each picker.
            assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(host).getNextStartedActivity().getAction());
        }
        // A crop activity started by either picker would show up here as a third entry.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(0, calls[0]);
    }

    @Test
    public void pickThatCannotBeReadOpensNoCropScreen() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File broken = new File(host.getCacheDir(), "broken.jpg");
        // Text bytes under a .jpg name give a file that exists but cannot be decoded as an image.
        try (FileOutputStream out = new FileOutputStream(broken)) { out.write("not a picture".getBytes()); }
        Intent picked = new Intent().setData(Uri.fromFile(broken));

        PhotoPicker photoPicker = new PhotoPicker((bitmap, path, input) -> { });
        photoPicker.pickImage(host, "mask", new Poi_data.Poi(), new File(host.getCacheDir(), "p.jpg").getAbsolutePath());
        // The result is successful and carries the file URI, so only the failed decode can keep
        // the crop screen from opening.
        photoPicker.onActivityResult(shadowOf(host).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, picked);

        ImagePicker imagePicker = new ImagePicker((bitmap, path, show) -> { });
        imagePicker.pickImage(host, 0, 0, new File(host.getCacheDir(), "i.jpg").getAbsolutePath());
        imagePicker.handleResult(shadowOf(host).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, picked);

        // Only the two gallery picks were started, no crop screen.
        for (int i = 0; i < 2; i++) {
            assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(host).getNextStartedActivity().getAction());
        }
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
