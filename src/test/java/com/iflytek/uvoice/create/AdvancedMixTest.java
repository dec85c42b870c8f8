package com.iflytek.uvoice.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.iflytek.common.system.StorageDirs;
import com.alibaba.fastjson.JSON;
import com.iflytek.controlview.WaveformView;
import com.iflytek.domain.bean.AdvancedParams;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.UserDrafts;
import com.iflytek.stubserver.AppCalls;
import com.iflytek.uvoice.helper.DraftDao;
import com.iflytek.uvoice.http.request.user.UserDraftsListRequest;
import com.iflytek.uvoice.http.result.user.User_drafts_list_qryResult;
import com.iflytek.musicplayer.MusicPlayer;
import com.uvoice.peiyinsoftware.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Create work's "next" with a server background music opens the advanced setup: the voice with its pauses,
 *  the volumes and the cut mixed and played, and back to the create page, which asks before leaving. */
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
        return advanced(CreatePage.open("Grand opening this Saturday."), "bg_piano.wav");
    }

    private static AdvancedSetupActivity advanced(CreateWorkActivity page, String musicFile) throws Exception {
        return Robolectric.buildActivity(AdvancedSetupActivity.class, next(page, musicFile)).setup().get();
    }

    /** The create page's "next" with the server's music file picked. */
    private static Intent next(CreateWorkActivity page, String musicFile) throws Exception {
        page.findViewById(R.id.bgmusic).performClick();
        Intent musics = shadowOf(page).getNextStartedActivity();
        BgMusic music = new BgMusic();
        music.music_id = "301";
        music.music_name = "Soft piano";
        music.audio_url = CreatePage.server.fileUrl(musicFile);
        shadowOf(page).receiveResult(musics, Activity.RESULT_OK, new Intent().putExtra("bgmusic", music));
        page.findViewById(R.id.rl_right_tv).performClick();
        Intent next = CreatePage.await(() -> shadowOf(page).getNextStartedActivity());
        assertEquals(AdvancedSetupActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** A pause typed into the text ("[2秒]") is synthesised as two seconds of silence in the voice. */
    @Test
    public void pauseInTheTextIsSynthesised() throws Exception {
        SynthInfo voice = (SynthInfo) next(CreatePage.open("Grand opening.[2秒]This Saturday."), "bg_piano.wav")
                .getSerializableExtra("synthinfo");
        short[] pcm = samples(Files.readAllBytes(new File(voice.mTTSPcmPath).toPath()));
        int longest = 0;
        for (int i = 0, run = 0; i < pcm.length; i++) {
            run = Math.abs(pcm[i]) < 300 ? run + 1 : 0;
            longest = Math.max(longest, run);
        }
        assertTrue("longest silence " + longest, longest > 16000 * 18 / 10);
    }

    /** Dragging the waveform left starts the music later: the new mix's lead-in (before the voice) is
     *  taken from the music's second half, where the test's music is no longer silent. */
    @Test
    public void cutOnTheWaveformStartsTheMusicLaterInTheMix() throws Exception {
        byte[] music = new byte[30 * 16000 * 2];
        for (int i = 12 * 16000; i < music.length / 2; i++) {
            short s = (short) (Math.sin(i * 0.1) * 8000);
            music[2 * i] = (byte) s;
            music[2 * i + 1] = (byte) (s >> 8);
        }
        Files.write(new File(CreatePage.server.filesDir(), "half_silent.wav").toPath(), wav(music));
        AdvancedSetupActivity activity = advanced(CreatePage.open("Grand opening this Saturday."), "half_silent.wav");
        File first = played(activity, () -> activity.findViewById(R.id.playview).performClick());
        WaveformView wave = (WaveformView) activity.findViewById(R.id.bgmusic_waveformview);
        Bitmap canvas = Bitmap.createBitmap(Math.max(1, wave.getWidth()), Math.max(1, wave.getHeight()), Bitmap.Config.ARGB_8888);
        // the wave's lines are built when it is first drawn; until then it takes no touch
        CreatePage.await(() -> {
            wave.draw(new Canvas(canvas));
            return wave.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 10, 0));
        });
        File cut = played(activity, () -> {
            for (int x = 300; x > -1500; x -= 2) {
                wave.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 10, 0));
            }
            wave.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -1500, 10, 0));
        });
        assertEquals(0, loudest(first, 16000));
        assertTrue(loudest(cut, 16000) > 200);
    }

    private static int loudest(File pcmFile, int count) throws Exception {
        short[] pcm = samples(Files.readAllBytes(pcmFile.toPath()));
        int max = 0;
        for (int i = 0; i < count; i++) {
            max = Math.max(max, Math.abs(pcm[i]));
        }
        return max;
    }

    private static short[] samples(byte[] bytes) {
        short[] s = new short[bytes.length / 2];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
        return s;
    }

    /** 16 kHz mono 16-bit PCM in a WAV file. */
    private static byte[] wav(byte[] pcm) {
        ByteBuffer b = ByteBuffer.allocate(44 + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(pcm.length).put(pcm);
        return b.array();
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

    /** Back from the setup returns to the create page (on top again, so as a new intent) with the new
     *  volume; leaving that asks first, and "save" keeps the setup's settings in the draft. */
    @Test
    public void leavingAsksAndSavesTheSettingsInTheDraft() throws Exception {
        CreatePage.login();
        CreateWorkActivity page = CreatePage.open("Grand opening this Saturday.");
        // the page keeps a local draft on another thread when it shows; a user's typing gives that
        // time to end before "next" keeps it again
        Object presenter = ReflectionHelpers.getField(page, "presenter");
        CreatePage.await(() -> ((UserDrafts) ReflectionHelpers.getField(presenter, "draft")).id != 0);
        AdvancedSetupActivity activity = advanced(page, "bg_piano.wav");
        played(activity, () -> volume(activity, R.id.seekbar_gan_volume, 80));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateWorkActivity.class.getName(), back.getComponent().getClassName());
        // the setup finishes first, so the create page is on top again and, being single-top, gets the intent
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, page.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
        page.onNewIntent(back);
        page.findViewById(R.id.go_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_layout).performClick();
        CreatePage.await(page::isFinishing);
        User_drafts_list_qryResult list = AppCalls.run(cb -> new UserDraftsListRequest(cb, 0, 20, 2, 1));
        DraftDao local = new DraftDao(page);
        String draftId = list.userDraftsList.get(0).drafts_id;
        // the local copy is written on another thread after the server's answer
        AdvancedParams saved = CreatePage.await(() -> JSON.parseObject(local.getDraftByDraftsId(draftId).advanced_params, AdvancedParams.class));
        assertEquals(0.8f, saved.fgmusicVolume, 0.001f);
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
