/*
 * Checks EditPhotoFragment, hosted in BaseTitleFragmentActivity, on a photo stored sideways. The
 * crop view must show the photo turned by its EXIF tag, and confirming must save a crop of the
 * size set in SelectPhotoParams. The source picture has two colour halves, so its orientation can
 * be read from pixels. waitFor idles the main looper while the fragment loads the photo and saves
 * the crop.
 */
package com.iflytek.uvoice.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Looper;

import com.iflytek.commonactivity.BaseTitleFragmentActivity;
import com.iflytek.commonbizhelper.cropimage.ViewCropImage;
import com.iflytek.commonbizhelper.photosel.Photo;
import com.uvoice.peiyinsoftware.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** The editor turns a photo upright by its EXIF orientation and saves the crop at the target size. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditCropTest {

    /**
     * Idles the main looper up to 500 times, 10 ms apart (about 5 s), then asserts the condition,
     * so a timeout fails the test.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /**
     * Compares each channel to within 40 of the expected colour, which tolerates JPEG loss. For
     * example, a saved pixel of (230, 10, 12) still matches Color.RED.
     */
    static boolean is(int px, int color) {
        return Math.abs(Color.red(px) - Color.red(color)) < 40 && Math.abs(Color.green(px) - Color.green(color)) < 40
                && Math.abs(Color.blue(px) - Color.blue(color)) < 40;
    }

    @Test
    public void rotatesByExifAndSavesCropOfTargetSize() throws Exception {
        // Stored sideways: red left half, blue right half, EXIF "rotate 90" (so upright: red on top).
        Bitmap src = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // Columns 0 to 150 of the 300-wide bitmap are red. Turned 90 degrees clockwise, the image
        // becomes 200 wide and 300 high with the red half at the top.
        new Canvas(src).drawRect(0, 0, 150, 200, red);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sideways.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) { src.compress(Bitmap.CompressFormat.JPEG, 95, out); }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        // The tag is written into the file after compression, so only the EXIF data carries the
        // rotation; the stored pixels stay sideways.
        exif.saveAttributes();

        Photo photo = new Photo();
        photo.originalPath = file.getAbsolutePath();
        // The saved crop is expected to be 200 wide and 300 high, the same proportions as the
        // upright photo.
        SelectPhotoParams params = new SelectPhotoParams(1, 200, 300);
        params.mCurSelectPhoto = photo;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseTitleFragmentActivity.class);
        // The activity takes the fragment to show from this extra, by class name.
        intent.putExtra("fragment_class_name", EditPhotoFragment.class.getName());
        intent.putExtra(SelectPhotoListFragment.SELECT_PARAMS, params);
        final BaseTitleFragmentActivity activity =
                Robolectric.buildActivity(BaseTitleFragmentActivity.class, intent).setup().get();
        final ViewCropImage crop = activity.findViewById(R.id.crop_image_view);
        waitFor(() -> crop.getDrawable() != null);
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) crop.getDrawable()).getBitmap();
        assertTrue(shown.getHeight() > shown.getWidth()); // turned upright

        activity.findViewById(R.id.right_btn).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        SelectPhotoParams result = (SelectPhotoParams) shadowOf(activity).getResultIntent()
                .getSerializableExtra(EditPhotoPresenter.EDIT_RESULT_PARAMS);
        assertTrue(result.mCurSelectPhoto.isCroped);
        Bitmap saved = BitmapFactory.decodeFile(result.mCurSelectPhoto.destCropPath);
        assertEquals(200, saved.getWidth());
        assertEquals(300, saved.getHeight());
        // Pixels at the horizontal centre of the 200 by 300 crop, at y 30 and y 270, tell the red
        // top from the blue bottom.
        assertTrue(is(saved.getPixel(100, 30), Color.RED));
        assertTrue(is(saved.getPixel(100, 270), Color.BLUE));
    }
}
