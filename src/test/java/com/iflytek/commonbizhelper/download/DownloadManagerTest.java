/*
 * Runs DownloadManager.startBatch against a JDK HttpServer bound to a free loopback port. The
 * server's /f/ handler records every request's Range header and answers 404 to any path ending in
 * "missing". A listener records start, error and complete events and the last progress value.
 * download() starts one item and idles the main looper until the item completes or fails, or until
 * 10 s pass. The tests then check the saved file byte for byte, the removal of the ".temp" file, a
 * resume from an existing partial file, and a large body fetched in two ranges.
 */
package com.iflytek.commonbizhelper.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.iflytek.commonbizhelper.download.baseitem.DownloadItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Downloads through DownloadManager from a small HTTP server on 127.0.0.1 that answers Range
 * requests with 206 and refuses files over LIMIT whole with 413.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerTest {
	/**
	 * The large-file test uses LIMIT + 100000 = 800000 bytes, so its first plain request gets a
	 * 413.
	 */
	private static final int LIMIT = 700000;
	private HttpServer server;
	private byte[] body;
	/**
	 * Each request adds String.valueOf of its Range header, so a request without one is recorded
	 * as "null".
	 */
	private final List<String> ranges = new ArrayList<>();
	private String dir;

	private final List<String> events = new ArrayList<>();
	private long lastLoaded;
	private final DownloadListener listener = new DownloadListener() {
		public void onStart(DownloadBatch batch, DownloadParams param) {
			events.add("start");
		}

		public void onProgress(DownloadBatch batch, long loaded, long total, DownloadParams param) {
			lastLoaded = loaded;
		}

		public void onError(DownloadBatch batch, int errorCode, DownloadParams param) {
			events.add("error " + errorCode);
		}

		public void onComplete(DownloadBatch batch, DownloadParams param) {
			events.add("complete");
		}
	};

	@Before
	public void setUp() throws Exception {
		// Port 0 binds a free ephemeral port. url() reads the bound port back from the server.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/f/", ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			ranges.add(String.valueOf(range));
			byte[] out = body;
			int code = 200;
			if (ex.getRequestURI().getPath().endsWith("missing")) {
				code = 404;
				out = new byte[]{'n'};
			} else if (range != null) {
				// substring(6) drops "bytes=". The -1 limit keeps a trailing empty part, so an
				// open range like "bytes=2000-" gives p[1] == "" and runs to the last byte. For a
				// 5000-byte body this copies bytes 2000..4999, which is 3000 bytes. An explicit
				// end is clamped to the last byte.
				String[] p = range.substring(6).split("-", -1);
				int from = Integer.parseInt(p[0]);
				int to = p[1].isEmpty() ? body.length - 1 : Math.min(body.length - 1, Integer.parseInt(p[1]));
				out = Arrays.copyOfRange(body, from, to + 1);
				code = 206;
			} else if (body.length > LIMIT) {
				ex.getResponseHeaders().add("Content-Range", "bytes */" + body.length);
				code = 413;
				out = new byte[]{'x'};
			}
			// The length is fixed ahead of time, so the body written below must be exactly
			// out.length bytes.
			ex.sendResponseHeaders(code, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		// a mounted external storage with free space, as DownloadTask checks first
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The arguments are the path, then 1000 blocks, 500 free and 500 available.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
		dir = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath() + "/dl/";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private String url(String name) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/f/" + name;
	}

	private void download(String name) throws InterruptedException {
		DownloadItem item = new DownloadItem(name, url(name), name, dir);
		DownloadManager.getInstance().startBatch(RuntimeEnvironment.getApplication(), item, listener, null);
		long end = System.currentTimeMillis() + 10000;
		// The loop stops on "complete", on any "error …" event, or after 10 s. Idling runs
		// whatever has been posted to the main looper.
		while (!events.contains("complete") && events.stream().noneMatch(e -> e.startsWith("error"))
				&& System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static byte[] bytes(int n) {
		byte[] b = new byte[n];
		// Seeding with the size makes the content fixed for each length while keeping it
		// non-uniform.
		new Random(n).nextBytes(b);
		return b;
	}

	@Test
	public void downloadCompletesToFileWithProgress() throws Exception {
		body = bytes(20000);
		download("a.bin");
		assertEquals(Arrays.asList("start", "complete"), events);
		assertTrue(lastLoaded > 0);
		assertArrayEquals(body, Files.readAllBytes(new File(dir, "a.bin").toPath()));
		// After completion no "name.temp" file is left beside the finished file.
		assertTrue(!new File(dir, "a.bin.temp").exists());
	}

	@Test
	public void failedDownloadReportsError() throws Exception {
		download("missing");
		// The 404 arrives as error code 3 right after "start", and no file is left under the
		// requested name.
		assertEquals(Arrays.asList("start", "error 3"), events);
		assertTrue(!new File(dir, "missing").exists());
	}

	@Test
	public void resumesFromTempFileWithRange() throws Exception {
		body = bytes(5000);
		new File(dir).mkdirs();
		// A partial "r.bin.temp" file holds the first 2000 bytes. The first request must then ask
		// for "bytes=2000-", and the remaining 3000 bytes complete the file.
		Files.write(new File(dir, "r.bin.temp").toPath(), Arrays.copyOf(body, 2000));
		download("r.bin");
		assertEquals("bytes=2000-", ranges.get(0));
		assertArrayEquals(body, Files.readAllBytes(new File(dir, "r.bin").toPath()));
	}

	@Test
	public void largeFileRefusedWholeIsLoadedByPieces() throws Exception {
		body = bytes(LIMIT + 100000);
		download("big.bin");
		// Worked through for 800000 bytes: the plain request ("null") gets a 413. Then bytes
		// 0-524287 (524288 bytes) are fetched, followed by 524288-799999 (275712 bytes).
		assertEquals(Arrays.asList("null", "bytes=0-524287", "bytes=524288-" + (body.length - 1)), ranges);
		assertEquals("complete", events.get(events.size() - 1));
		assertArrayEquals(body, Files.readAllBytes(new File(dir, "big.bin").toPath()));
	}
}
