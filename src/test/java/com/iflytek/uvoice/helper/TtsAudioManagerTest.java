/*
 * Exercises the synthesis path against a stub server. TtsAudioManager sends a logged-in user's
 * text and reports the mp3 and PCM paths through SynthListener. AudioConverter turns a local WAV
 * into PCM, and StreamSource feeds a player the server's audio from a chosen segment onward. The
 * server tests first register and log in a fresh phone number and put that user into UserSession,
 * which setUp and tearDown clear so no test inherits another's login. Callbacks arrive through the
 * main looper, so every wait loop idles it between short sleeps.
 */
package com.iflytek.uvoice.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.config.UserSession;
import com.iflytek.stubserver.AppCalls;
import com.iflytek.stubserver.StubServer;
import com.iflytek.stubserver.TestServer;
import com.iflytek.uvoice.http.request.user.UserLoginRequest;
import com.iflytek.uvoice.http.request.user.UserRegisterRequest;
import com.iflytek.uvoice.http.request.user.UserSendSmsRequest;
import com.iflytek.uvoice.http.result.user.User_loginResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.iflytek.musicplayer.LrcItem;
import com.iflytek.musicplayer.streamplayer.MediaSource;
import com.iflytek.musicplayer.streamplayer.SourceDataListener;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;

/** The work's synthesis goes to the server replacement and comes back as an mp3 and its PCM. */
@RunWith(RobolectricTestRunner.class)
public class TtsAudioManagerTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        UserSession.getInstance().userInfo = null;
    }

    @After
    public void tearDown() {
        UserSession.getInstance().userInfo = null;
    }

    /**
     * Collects what one synthesis reports. error stays -1 until onError sets it, which is how done
     * and the assertions tell success from failure.
     */
    static class Result implements TtsAudioManager.SynthListener {
        String audio;
        String pcm;
        int error = -1;
        int progress;

        @Override
        public void onComplete(String audioPath, String micAudioPath) {
            audio = audioPath;
            pcm = micAudioPath;
        }

        @Override
        public void onError(int errCode) {
            error = errCode;
        }

        @Override
        public void onProgress(int p) {
            progress = p;
        }

        /**
         * A run counts as finished once onComplete delivers the PCM path or any error code has
         * been set.
         */
        boolean done() {
            return pcm != null || error != -1;
        }
    }

    private Result synth(String text) throws InterruptedException {
        SynthInfo info = new SynthInfo();
        info.speaker_no = "60100";
        info.speaking_text = text;
        info.speaking_rate = "0";
        info.default_pitch = 50;
        Result r = new Result();
        // start returns at once. The loop below idles the main looper every 20 ms for up to 30 s
        // so the listener's callbacks can run.
        new TtsAudioManager(RuntimeEnvironment.getApplication(), info, null, false, r).start();
        long end = System.currentTimeMillis() + 30000;
        while (!r.done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return r;
    }

    private void logIn() throws Exception {
        // The suffix runs from 10000000 to 99999998, always eight digits, so each run registers a
        // new 11-digit number beginning with 137.
        String phone = "137" + (10000000 + (int) (Math.random() * 89999999));
        AppCalls.run(cb -> new UserSendSmsRequest(cb, phone, "1"));
        // Registration uses the SMS code that the stub server recorded for this number when the
        // previous request sent it.
        AppCalls.run(cb -> new UserRegisterRequest(cb, phone, server.lastSmsCode(phone), "pw1"));
        User_loginResult login = AppCalls.run(cb -> new UserLoginRequest(cb, phone, "pw1"));
        UserSession.getInstance().userInfo = login.userInfo;
    }

    @Test
    public void synthesisesThroughTheServerForALoggedInUser() throws Exception {
        logIn();
        Result r = synth("Hello there. This is a test.");
        assertEquals(-1, r.error);
        assertEquals(100, r.progress);
        assertTrue(new File(r.audio).length() > 0);
        // 16 kHz mono 16-bit: about a second of speech is tens of kilobytes
        assertTrue(new File(r.pcm).length() > 16000);
    }

    /** A local recording whose name has a space converts to PCM like any other. */
    @Test
    public void convertsAFileWhoseNameHasASpace() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File wav = new File(dir, "my song.wav");
        int rate = 8000;
        // one second of a 440 Hz tone, 16-bit mono
        ByteBuffer b = ByteBuffer.allocate(44 + rate * 2).order(ByteOrder.LITTLE_ENDIAN);
        // Writes the standard 44-byte WAV header. It holds the RIFF size (36 plus 16000 data
        // bytes) and a 16-byte fmt chunk: format 1 (PCM), one channel, 8000 Hz, byte rate 16000,
        // block align 2 and 16 bits per sample. A data chunk header of 16000 bytes follows.
        b.put("RIFF".getBytes()).putInt(36 + rate * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(rate * 2);
        // Writes 8000 samples at amplitude 8000, well inside the 16-bit range of plus or minus
        // 32767.
        for (int i = 0; i < rate; i++) {
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        Files.write(wav.toPath(), b.array());
        File pcm = new File(dir, "my song.pcm");
        // Both the source and target paths contain a space, and the conversion must still produce
        // the full PCM output.
        AudioConverter.convertToPcm(wav.getAbsolutePath(), pcm.getAbsolutePath());
        // 16 kHz mono 16-bit: one second is 32000 bytes
        assertTrue(pcm.length() > 30000);
    }

    /** What the player reads when the typed text is played: the server's audio for the segments from the cursor on. */
    @Test
    public void streamSourceReadsTheSynthesisedAudioFromTheStartSegment() throws Exception {
        logIn();
        SynthInfo info = new SynthInfo();
        info.speaker_no = "60100";
        info.speaking_text = "First part. Second part.";
        // Two lyric items split the text. setStartIndex(1) makes the source speak from the second
        // item, which speakingText confirms before any audio is fetched.
        StreamSource source = new StreamSource(RuntimeEnvironment.getApplication());
        source.setSynthInfo(info);
        ArrayList<LrcItem> items = new ArrayList<LrcItem>();
        for (String t : new String[]{"First part. ", "Second part."}) {
            LrcItem item = new LrcItem();
            item.mSynthText = t;
            items.add(item);
        }
        source.setLrcItems(items);
        source.setSegmentCount(2);
        source.setStartIndex(1);
        assertEquals("Second part.", source.speakingText());

        final int[] bytes = {0};
        final boolean[] end = {false};
        // Both overloads add to one counter, so the total can be compared with getPlayPosition
        // once the source ends.
        source.setDataListener(new SourceDataListener() {
            @Override
            public void onDataReceived(byte[] data, int length) {
                bytes[0] += length;
            }

            @Override
            public void onDataReceived(byte[] data, int length, int index) {
                bytes[0] += length;
            }
        });
        source.setStatusListener(new MediaSource.SourceStatusListener() {
            public void onSourceOpened(String mimeType) {
            }

            public void onFileLength(long length) {
            }

            public void onSourceReady() {
            }

            public void onSourceProgress(int progress) {
            }

            public void onSourceStalled() {
            }

            public void onSourceEnd() {
                end[0] = true;
            }
        });
        // Opening starts the fetch. Only onSourceEnd is watched, and the loop below gives it at
        // most 30 s.
        source.open("unused", 4096, false);
        long stop = System.currentTimeMillis() + 30000;
        while (!end[0] && System.currentTimeMillis() < stop) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(end[0]);
        // The play position must equal the bytes delivered. More than 1000 bytes shows that real
        // audio came back for the second segment.
        assertEquals(bytes[0], source.getPlayPosition());
        assertTrue(bytes[0] > 1000);
        source.close();
    }
}
