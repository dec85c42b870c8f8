/*
 * Starts the stub TestServer and fetches the app base config through AppBaseConfigRequest. It
 * uploads a generated file with OssUploader using the endpoint, bucket, keys and URL prefix from
 * that config. It then checks the reported URL, the final progress value, and the bytes read back
 * from that URL. ShadowInetAddresses is installed through Config so that "localhost" counts as a
 * host name in the failure test.
 */
package com.iflytek.commonbizhelper.uploader.oss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.iflytek.stubserver.AppCalls;
import com.iflytek.stubserver.TestServer;
import com.iflytek.uvoice.http.request.config.AppBaseConfigRequest;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads through the served OSS client to the server replacement, at the store its config names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowInetAddresses.class)
public class OssUploaderTest {
	/**
	 * Holds each success URL or the word "failure", in call order.
	 */
	private final List<String> results = new ArrayList<>();
	private int lastProgress;
	private final OssUploader.UploadCallback callback = new OssUploader.UploadCallback() {
		public void onProgress2(int progress) {
			lastProgress = progress;
		}

		public void onSuccess2(String url) {
			results.add(url);
		}

		public void onFailure2() {
			results.add("failure");
		}
	};

	private File makeFile(String name, int size) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++) {
			// Each byte is i * 31 truncated to a byte, so a reordered or cut-short upload fails
			// the comparison.
			data[i] = (byte) (i * 31);
		}
		Files.write(f.toPath(), data);
		return f;
	}

	@Test
	public void uploadLandsOnServerAndGivesItsUrl() throws Exception {
		TestServer.start();
		File f = makeFile("up.mp3", 30000);
		AppBaseConfigResult config = AppCalls.run(cb -> new AppBaseConfigRequest(cb, "1.0.35"));
		String base = config.oss_OSS_FILE_URL_PREFIX;
		boolean sent = new OssUploader(callback).upload(RuntimeEnvironment.getApplication(), f.getPath(), "works_offline",
				config.oss_END_POINT_INTERNET, config.oss_BUCKET_NAME, config.oss_ACCESS_KEY, config.oss_ACCESS_SECRET, base);
		// The results are checked right after upload returns, with no waiting, so the upload and
		// its callbacks finish within the call.
		assertTrue(sent);
		assertEquals(1, results.size());
		String url = results.get(0);
		// The URL is expected to have the form prefix + "works_offline/" + something + "/up.mp3".
		assertTrue(url, url.startsWith(base + "works_offline/") && url.endsWith("/up.mp3"));
		assertEquals(100, lastProgress);
		// Fetches the uploaded object with a plain HttpURLConnection. The read loop stops on end
		// of stream, when read returns -1.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				bos.write(buf, 0, n);
			}
			assertArrayEquals(Files.readAllBytes(f.toPath()), bos.toByteArray());
		}
	}

	@Test
	public void missingKeysOrUnreachableStoreReportFailure() throws Exception {
		File f = makeFile("k.mp3", 100);
		// Empty access key and secret make upload return false. The callback still records a
		// failure, which is why two failures are counted below.
		assertFalse(new OssUploader(callback).upload(RuntimeEnvironment.getApplication(), f.getPath(), "w",
				"http://localhost:1", "bucket", "", "", "http://localhost:1/"));
		// a closed port: the client gives up and the callback hears of it
		new OssUploader(callback).upload(RuntimeEnvironment.getApplication(), f.getPath(), "w",
				"http://localhost:1", "bucket", "ak", "sk", "http://localhost:1/");
		// The closed-port call must also have reported failure by the time it returns.
		assertEquals(2, results.size());
		assertEquals("failure", results.get(0));
		assertEquals("failure", results.get(1));
	}
}
