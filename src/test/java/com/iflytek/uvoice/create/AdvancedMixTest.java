package com.iflytek.uvoice.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;

import com.iflytek.common.system.StorageDirs;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.musicplayer.MusicPlayer;
import com.uvoice.peiyinsoftware.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Create work's "next" with a server background music opens the advanced setup: volumes and mix. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedMixTest {

    @Before
    public void setUp() throws Exception {
        CreatePage.start();
        // the music is downloaded to external storage, which needs it mounted and with room
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    @After
    public void tearDown() throws Exception {
        CreatePage.stop();
    }

    private static AdvancedSetupActivity advanced() throws Exception {
        CreateWorkActivity page = CreatePage.open("Grand opening this Saturday.");
        page.findViewById(R.id.bgmusic).performClick();
        Intent musics = shadowOf(page).getNextStartedActivity();
        BgMusic music = new BgMusic();
        music.music_id = "301";
        music.music_name = "Soft piano";
        music.audio_url = CreatePage.server.fileUrl("bg_piano.wav");
        shadowOf(page).receiveResult(musics, Activity.RESULT_OK, new Intent().putExtra("bgmusic", music));
        page.findViewById(R.id.rl_right_tv).performClick();
        Intent next = CreatePage.await(() -> shadowOf(page).getNextStartedActivity());
        assertEquals(AdvancedSetupActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AdvancedSetupActivity.class, next).setup().get();
    }

    /** The voice and music volumes set on the page go into the mix that is played. */
    @Test
    public void volumesAreSetAndMixed() throws Exception {
        AdvancedSetupActivity activity = advanced();
        File first = played(activity, () -> activity.findViewById(R.id.playview).performClick());
        File mixed = played(activity, () -> {
            volume(activity, R.id.seekbar_gan_volume, 80);
            volume(activity, R.id.seekbar_bgmusic_volume, 20);
        });
        assertEquals(first.length(), mixed.length());
        assertFalse(Arrays.equals(Files.readAllBytes(first.toPath()), Files.readAllBytes(mixed.toPath())));
    }

    /** Does the action, then waits for a new mix (works cache, no file type) and the player playing it. */
    private static File played(AdvancedSetupActivity activity, Runnable action) throws Exception {
        CreatePage.await(() -> activity.findViewById(R.id.rl_bgmusic_volume).getVisibility() == View.VISIBLE);
        File dir = new File(StorageDirs.getInstance().getWorksCacheDir(activity));
        Set<File> before = new HashSet<>(Arrays.asList(dir.listFiles()));
        action.run();
        return CreatePage.await(() -> {
            for (File f : dir.listFiles()) {
                if (!before.contains(f) && !f.getName().contains(".")
                        && CreatePage.player.getState() == MusicPlayer.PlayState.PLAYING) {
                    return f;
                }
            }
            return null;
        });
    }

    /** Moves a volume bar as the user's drag ends. */
    private static void volume(Activity activity, int bar, int percent) {
        SeekBar seekBar = (SeekBar) activity.findViewById(bar);
        seekBar.setProgress(percent);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }
}
