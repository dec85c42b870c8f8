/*
 * Drives UpdateManager.setup with AnswerChecker, which replies at once with a fixed status and URL
 * instead of asking a server. The callback records "status N", "update" and "dismiss" in order.
 * The forced case serves an APK from the stub server, clicks the dialog's OK button, and idles the
 * main looper until "dismiss". It then checks that the download was saved as uvoice.apk and that
 * an install intent was started on the application. Status 0 shows a toast and no dialog.
 */
package com.iflytek.commonbizhelper.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.iflytek.commonbizhelper.R;
import com.iflytek.stubserver.StubServer;
import com.iflytek.stubserver.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateManagerTest {
	private final List<String> events = new ArrayList<>();
	private Activity activity;

	/** Answers a check with what the test gives (the app's checker asks the server). */
	private static class AnswerChecker extends UpgradeChecker {
		final int status;
		final String url;

		AnswerChecker(Context context, int status, String url) {
			super(context);
			this.status = status;
			this.url = url;
		}

		@Override
		public void startCheck() {
			listener.onCheckResult(false, status, url, null, "2.0");
		}
	}

	private final UpdateManager.UpdateCallback callback = new UpdateManager.UpdateCallback() {
		public void onUpdate() {
			events.add("update");
		}

		public void onStatus(int status) {
			events.add("status " + status);
		}

		public void onDismiss() {
			events.add("dismiss");
		}
	};

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Mounted external storage with registered free space, the same as in the download test.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void forcedUpgradeDownloadsThePackageAndStartsTheInstaller() throws Exception {
		StubServer server = TestServer.start();
		byte[] apk = new byte[30000];
		// Thirty thousand bytes, 'P' followed by zeros, compared byte for byte with the saved
		// file.
		apk[0] = 'P';
		String url = server.saveFile("app-2.0.apk", apk);
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/upgrade/";
		UpdateManager manager = new UpdateManager("uvoice", dir);
		manager.setAppContext(RuntimeEnvironment.getApplication());
		// The answer arrives inside setup, so the dialog already exists when it is fetched on the
		// next line.
		manager.setup(activity, new AnswerChecker(activity, 1, url), callback);

		Dialog dialog = ShadowDialog.getLatestDialog();
		// a forced upgrade (status 1) offers no way out
		assertEquals(android.view.View.GONE, dialog.findViewById(R.id.dlg_cancel).getVisibility());
		dialog.findViewById(R.id.dlg_ok).performClick();

		long end = System.currentTimeMillis() + 10000;
		// "dismiss" is the last event expected, after the download, so waiting for it covers the
		// whole flow.
		while (!events.contains("dismiss") && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(List.of("status 1", "update", "dismiss"), events);
		File file = new File(dir, "uvoice.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		// The installer is started on the application context, not on the activity.
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
		assertTrue(install.getData().toString().endsWith("uvoice.apk"));
	}

	@Test
	public void noUpgradeSaysSoAndShowsNoDialog() {
		// The directory is never touched, because status 0 starts no download. The toast is shown
		// synchronously, so no looper idling is needed.
		new UpdateManager("uvoice", "/x/").setup(activity, new AnswerChecker(activity, 0, null), callback);
		assertEquals(List.of("status 0"), events);
		assertEquals(activity.getString(R.string.noneedupgrade), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
