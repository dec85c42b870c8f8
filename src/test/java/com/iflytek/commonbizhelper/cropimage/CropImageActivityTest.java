/*
 * Runs CropImageActivity under Robolectric on a generated 800x600 PNG, asks for a 200x100 result
 * and checks what the activity hands back. cropAndConfirm gives the activity window focus, waits
 * until the crop view holds a drawable, clicks the confirm button and then waits until the
 * activity is finishing, so the result has been set by the time a test reads it. One case saves
 * into the cache directory and expects the cropped file. The other names a file in a folder that
 * does not exist and expects a cancelled result.
 */
package com.iflytek.commonbizhelper.cropimage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.iflytek.commonbizhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CropImageActivityTest {
	/**
	 * Polls the condition for up to 10 s. Each pass idles the main looper so work posted to it
	 * runs, then sleeps 20 ms so background threads can progress. On timeout it simply returns,
	 * and the assertions that follow fail instead.
	 */
	private static void waitFor(Activity activity, java.util.function.BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Opens the crop screen, waits for the image, taps the confirm button and waits for the finish. */
	private static CropImageActivity cropAndConfirm(Intent intent) throws InterruptedException {
		final CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
		final ViewCropImage cropView = activity.findViewById(R.id.corp_iamge);
		activity.onWindowFocusChanged(true);
		waitFor(activity, () -> cropView.getDrawable() != null);
		activity.findViewById(R.id.right_btn).performClick();
		// The result code and intent are read only after this, so they must be set by the time the
		// activity finishes.
		waitFor(activity, activity::isFinishing);
		return activity;
	}

	@Test
	public void cropsTheImageToTheAskedSizeAndReturnsItsPath() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File in = new File(dir, "in.png");
		// An all-black 4:3 source, to be cropped to a 2:1 output of 200x100.
		ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", in);
		File out = new File(dir, "out.jpg");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class)
				.putExtra("outputX", 200).putExtra("outputY", 100)
				.putExtra("input", in.getPath()).putExtra("output", out.getPath())
				.putExtra("outputFormat", "JPEG");
		ShadowActivity shadow = shadowOf(cropAndConfirm(intent));
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// The output path comes back as the result intent's action, and the input path comes back
		// in the "orgPath" extra.
		assertEquals(out.getPath(), shadow.getResultIntent().getAction());
		assertEquals(in.getPath(), shadow.getResultIntent().getStringExtra("orgPath"));
		// The JPEG is decoded back to check that the saved file has exactly the asked width and
		// height.
		BufferedImage result = ImageIO.read(out);
		assertEquals(200, result.getWidth());
		assertEquals(100, result.getHeight());
	}

	@Test
	public void anUnwritableOutputReturnsNoPath() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File in = new File(dir, "in.png");
		ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", in);
		// The "missing" folder is never created, so the save cannot succeed. No outputFormat extra
		// is given in this case.
		File out = new File(dir, "missing/out.jpg");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class)
				.putExtra("outputX", 200).putExtra("outputY", 100)
				.putExtra("input", in.getPath()).putExtra("output", out.getPath());
		final CropImageActivity activity = cropAndConfirm(intent);

		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
