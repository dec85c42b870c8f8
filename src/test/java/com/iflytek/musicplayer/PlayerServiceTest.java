/*
 * Plays local media through PlayerService on Robolectric's ShadowMediaPlayer and checks the
 * service state and the broadcast events recorded by the base class. Each song is a tiny temp
 * file; its 3000 ms duration and prepare delay are registered on the shadow, so prepare, playback
 * and completion follow the main looper's clock, which idleFor advances. Pause, resume, stop, a
 * ringing call while opening, and two raw PCM clips played back to back are driven the same way.
 */
package com.iflytek.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Arrays;
import java.time.Duration;

/** Local files through PlayerService -> PlayerDispatcher -> AudioPlayerImpl -> MusicPlayer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlayerServiceTest extends PlayerServiceTestBase {

    @Test
    public void playsPausesResumesAndCompletesALocalFile() throws Exception {
        service.play(song(50));
        // song(50) prepares after 50 ms, so 100 ms of looper time is enough to reach PLAYING.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MusicPlayer.PlayState.PLAYING, service.getState());

        service.togglePlayback(false);
        assertEquals(MusicPlayer.PlayState.PAUSED, service.getState());
        // No looper time passes between pause and resume, so about 3000 ms of playback remain; the
        // 3500 ms below covers them and the completion.
        service.togglePlayback(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));

        assertEquals(Arrays.asList("state:UNINIT", "state:OPENING", "playbackprepare", "state:PLAYING",
                "state:PAUSED", "state:PLAYING", "playbackcomplete"), events);
        // After completion the service returns to READY rather than staying PLAYING.
        assertEquals(MusicPlayer.PlayState.READY, service.getState());
    }

    @Test
    public void aMissingFileIsReportedAsError8() throws Exception {
        String missing = new File(System.getProperty("java.io.tmpdir"), "no-such-song.mp3").getPath();
        // The file is never created. The shadow is told to throw FileNotFoundException when this
        // path is set as a data source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new FileNotFoundException(missing));

        service.play(new NormalMusicItem(missing));

        // The error may be reported asynchronously, so the test polls; on failure the message
        // shows every event seen.
        assertTrue(events.toString(), awaitEvent("error:8"));
    }

    /** prepareMs -1: the player stays preparing. */
    private NormalMusicItem song(int prepareMs) throws Exception {
        File song = File.createTempFile("song", ".mp3");
        // The content is irrelevant, because the shadow takes the duration and prepare delay from
        // the MediaInfo registered below for this path.
        Files.write(song.toPath(), new byte[]{1, 2, 3});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(3000, prepareMs));
        return new NormalMusicItem(song.getPath());
    }

    @Test
    public void stopWhilePausedStops() throws Exception {
        service.play(song(50));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        service.togglePlayback(false);
        assertEquals(MusicPlayer.PlayState.PAUSED, service.getState());

        // Stopping from PAUSED, not just from PLAYING, must end in READY.
        service.stopPlayback();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals(MusicPlayer.PlayState.READY, service.getState());
    }

    @Test
    public void aCallWhileOpeningPlaysTheSongAfterTheCall() throws Exception {
        // With a prepare delay of -1 the item never leaves OPENING, so the call interrupts the
        // open itself.
        NormalMusicItem item = song(-1);
        service.play(item);
        assertEquals(MusicPlayer.PlayState.OPENING, service.getState());

        TelephonyManager phone = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A ringing phone drops the opening item to READY.
        assertEquals(MusicPlayer.PlayState.READY, service.getState());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // When the call ends the service reopens the same item rather than a new one.
        assertEquals(MusicPlayer.PlayState.OPENING, service.getState());
        assertSame(item, service.getCurrentItem());
    }

    /** 16 kHz mono 16-bit PCM of the given length, as a FilePcmSource the way the app builds one. */
    private FilePcmSource pcm(int ms) throws Exception {
        File f = File.createTempFile("tts", ".pcm");
        // 16 000 samples/s × 2 bytes × 1 channel = 32 000 bytes/s, which is 32 bytes per ms;
        // pcm(500) therefore writes 16 000 zero bytes, which is silence.
        Files.write(f.toPath(), new byte[ms * 32]);
        FilePcmSource source = new FilePcmSource();
        source.setBitsPerSample(16);
        source.setChannels(1);
        source.setSampleRate(16000);
        source.open(f.getPath());
        source.setSourcePath(f.getPath());
        return source;
    }

    @Test
    public void aShortClipsCompletionDoesNotEndTheNextItem() throws Exception {
        service.play(pcm(500));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The second clip replaces the first 100 ms into the 500 ms clip. After 1500 ms the first
        // clip's end has passed but the 5000 ms clip is still running, so a completion event would
        // have to come from the replaced clip.
        service.play(pcm(5000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        assertFalse(events.toString(), events.contains("playbackcomplete"));
        assertEquals(MusicPlayer.PlayState.PLAYING, service.getState());
    }
}
