package com.iflytek.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
        File song = File.createTempFile("song", ".mp3");
        Files.write(song.toPath(), new byte[]{1, 2, 3});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 50));

        service.play(new NormalMusicItem(song.getPath()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MusicPlayer.PlayState.PLAYING, service.getState());

        service.togglePlayback(false);
        assertEquals(MusicPlayer.PlayState.PAUSED, service.getState());
        service.togglePlayback(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));

        assertEquals(Arrays.asList("state:UNINIT", "state:OPENING", "playbackprepare", "state:PLAYING",
                "state:PAUSED", "state:PLAYING", "playbackcomplete"), events);
        assertEquals(MusicPlayer.PlayState.READY, service.getState());
    }

    @Test
    public void aMissingFileIsReportedAsError8() throws Exception {
        String missing = new File(System.getProperty("java.io.tmpdir"), "no-such-song.mp3").getPath();
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new FileNotFoundException(missing));

        service.play(new NormalMusicItem(missing));

        assertTrue(events.toString(), awaitEvent("error:8"));
    }
}
