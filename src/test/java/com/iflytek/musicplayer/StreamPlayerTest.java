/*
 * Serves WAV bytes from a local JDK HttpServer and plays them as NetTtsItems through
 * PlayerService. The tests check that the audio track receives the PCM, that the saved stream file
 * matches what was served, that pausing while data is stalled resumes correctly, and that an
 * unreachable URL produces an error. The last test reads a TtsItem's music URL twice through its
 * cache proxy and counts server hits. Each test gets a new server on a free port; the @After
 * method stops it.
 */
package com.iflytek.musicplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Net TTS items through PlayerService -> CacheStreamPlayer2 -> StreamAudioPlayer, fed over HTTP
 * by a tiny server on 127.0.0.1, and the cache proxy of a TtsItem's music URL.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StreamPlayerTest extends PlayerServiceTestBase {
    private HttpServer server;
    /**
     * Counts requests to /tts.wav only; the /slow.wav context does not touch it.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * 16 000 Hz × 2 s = 32 000 samples; at 2 bytes each that is 64 000 data bytes plus a 44-byte
     * header, 64 044 bytes in all.
     */
    private final byte[] wav = sineWav(16000, 2);

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/tts.wav", exchange -> {
            hits.incrementAndGet();
            exchange.getResponseHeaders().add("Content-Type", "audio/wav");
            // The full length is declared, so the client reads until every byte has arrived.
            exchange.sendResponseHeaders(200, wav.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(wav);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/tts.wav";
    }

    @Test
    public void streamsAWavOverHttpToTheAudioTrackAndWritesTheStreamFile() throws Exception {
        AtomicInteger pcmBytes = new AtomicInteger();
        // Sums every PCM byte written to any AudioTrack during this test.
        ShadowAudioTrack.addAudioDataListener((track, audioData, format) -> pcmBytes.addAndGet(audioData.length));
        File saved = File.createTempFile("stream", ".wav");
        NetTtsItem item = new NetTtsItem(url(), context, null, null, null);
        // The item receives the temp file's path through setUrl; the check below requires that
        // file to end up byte-identical to the served WAV.
        item.setUrl(saved.getPath());

        service.play(item);

        assertTrue(events.toString(), awaitEvent("playbackcomplete"));
        // Prepare must be broadcast before playing starts.
        assertTrue(events.toString(), events.indexOf("playbackprepare") < events.indexOf("state:PLAYING"));
        assertArrayEquals(wav, Files.readAllBytes(saved.toPath()));
        // Only the 44-byte header is withheld from the track: 64 044 − 44 = 64 000 bytes.
        assertEquals("every PCM byte reaches the track", wav.length - 44, pcmBytes.get());
    }

    @Test
    public void aPauseWhileWaitingForDataResumesWithTheRestOfTheStream() throws Exception {
        CountDownLatch rest = new CountDownLatch(1);
        server.createContext("/slow.wav", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "audio/wav");
            exchange.sendResponseHeaders(200, wav.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // Sends the first half, flushes it, then holds the connection open until the latch
                // is released, so the player stalls mid-stream. After 30 s the rest is sent
                // regardless.
                out.write(wav, 0, wav.length / 2);
                out.flush();
                rest.await(30, TimeUnit.SECONDS);
                out.write(wav, wav.length / 2, wav.length - wav.length / 2);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        });
        AtomicInteger pcmBytes = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, audioData, format) -> pcmBytes.addAndGet(audioData.length));
        service.play(new NetTtsItem(url().replace("tts.wav", "slow.wav"), context, null, null, null));
        assertTrue(events.toString(), awaitEvent("state:PLAYING"));
        // Waits up to 2000 × 10 ms = 20 s for the first PCM to reach the track.
        for (int i = 0; i < 2000 && pcmBytes.get() == 0; i++) {
            Thread.sleep(10);
        }
        // the first half is played and the player waits for the rest
        Thread.sleep(500);

        // The pause lands while the player waits for data. The rest is released only after PAUSED
        // is seen, and playback then resumes, so completion proves the second half was played
        // after resuming.
        service.togglePlayback(false);
        assertTrue(events.toString(), awaitEvent("state:PAUSED"));
        rest.countDown();
        service.togglePlayback(false);

        assertTrue(events.toString(), awaitEvent("playbackcomplete"));
    }

    @Test
    public void aDeadUrlIsReportedAsNetworkError() throws Exception {
        int port;
        // Binds a free port and closes it at once, leaving a port with nothing listening, so the
        // connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        service.play(new NetTtsItem("http://127.0.0.1:" + port + "/tts.wav", context, null, null, null));

        assertTrue(events.toString(), awaitEvent("error:0"));
    }

    @Test
    public void theMusicUrlIsFetchedOnceThenServedFromTheCacheFile() throws Exception {
        // Both items share the key, music URL, directory and file name, so they map to the same
        // cache file.
        TtsItem first = new NetTtsItem("key", context, url(), "/bgmusic", "song.wav");
        TtsItem second = new NetTtsItem("key", context, url(), "/bgmusic", "song.wav");

        // getPlayUrl returns a URL that is read here like any HTTP resource; both reads must yield
        // the served WAV.
        assertArrayEquals(wav, read(first.getPlayUrl()));
        assertArrayEquals(wav, read(second.getPlayUrl()));

        // Only one request reached the server, so the second read was served from the cache file
        // written by the first.
        assertEquals(1, hits.get());
    }

    private static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** A 440 Hz 16-bit mono WAV of the given length. */
    private static byte[] sineWav(int rate, int seconds) {
        int samples = rate * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8-byte header: 36 bytes of header fields
        // plus the data.
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        // fmt chunk: a 16-byte body, format 1 (PCM), 1 channel, the sample rate, a byte rate of
        // rate × 2, a block align of 2 and 16 bits per sample.
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate)
                .putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            // The amplitude is 8000, well inside the 16-bit range, so no sample clips.
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        return b.array();
    }
}
