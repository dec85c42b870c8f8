/*
 * Plays IflyTtsItems built from one or more text segments through PlayerService with local
 * synthesis and checks the recorded events and the PCM written to AudioTrack. The tests cover a
 * full two-segment run, a seek after completion, and a single empty segment, which must end in an
 * error broadcast.
 */
package com.iflytek.musicplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Local TTS items through PlayerService -> TtsMediaPlayer -> TtsPlayer -> the espeak-ng stand-in
 * of the speech SDK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TtsPlayerTest extends PlayerServiceTestBase {

    private IflyTtsItem item(String... segments) {
        IflyTtsItem item = new IflyTtsItem(null, context, null, null, null, "text", "xiaoyan", "50", "local",
                "res", "0", 50);
        // Each LrcItem carries one segment's text in mSynthText; the item speaks them in list
        // order.
        ArrayList<LrcItem> lrc = new ArrayList<LrcItem>();
        for (String s : segments) {
            LrcItem l = new LrcItem();
            l.mSynthText = s;
            lrc.add(l);
        }
        item.setLrcItems(lrc);
        return item;
    }

    @Test
    public void speaksEverySegmentThenCompletes() throws Exception {
        AtomicInteger pcmBytes = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, audioData, format) -> pcmBytes.addAndGet(audioData.length));

        service.play(item("Hello world.", "Second part."));

        assertTrue(events.toString(), awaitEvent("playbackcomplete"));
        // Prepare must be broadcast before the state changes to PLAYING.
        assertTrue(events.toString(), events.indexOf("playbackprepare") < events.indexOf("state:PLAYING"));
        // Checks that synthesised audio actually reached the track, not only that completion was
        // broadcast.
        assertTrue("pcm written: " + pcmBytes, pcmBytes.get() > 22050);
    }

    @Test
    public void aSeekAfterTheSpeechCompletedIsHarmless() throws Exception {
        service.play(item("Hello world.", "Second part."));
        assertTrue(events.toString(), awaitEvent("playbackcomplete"));

        // Seeks to 0 after the speech has completed, then gives the main looper time to deliver
        // anything the seek triggers.
        service.setSeekOption(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // Completion must still be the last event, so the seek produced no new state change or
        // error broadcast.
        assertTrue(events.toString(), events.indexOf("playbackcomplete") == events.size() - 1);
    }

    @Test
    public void anEmptySegmentIsReportedAsError11() throws Exception {
        // One segment with empty text is enough to trigger the error.
        service.play(item(""));

        assertTrue(events.toString(), awaitEvent("error:11"));
    }
}
