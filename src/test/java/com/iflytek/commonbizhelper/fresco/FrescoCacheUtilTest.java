/*
 * Initializes FrescoCacheUtil on the test application, loads a plain file path into a
 * SimpleDraweeView, and checks that the view gets a controller, that the path is tagged as a file
 * URI, and that the reported cache size is 0.
 */
package com.iflytek.commonbizhelper.fresco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.commonbizhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrescoCacheUtilTest {
	@Test
	public void initRunsOnTheHostAndViewsGetTheirImage() {
		Application app = RuntimeEnvironment.getApplication();
		FrescoCacheUtil.init(app);
		SimpleDraweeView view = new SimpleDraweeView(app);
		FrescoCacheUtil.loadImage(view, "/data/a.png");
		assertNotNull(view.getController());
		// a file path becomes a file uri, kept where the zoom looks for it
		assertEquals(Uri.parse("file:///data/a.png"), view.getTag(R.id.ic__uri));
		// This is read right after init, with no looper idling, and is expected to be 0.
		assertEquals(0, FrescoCacheUtil.getCacheSize());
	}
}
