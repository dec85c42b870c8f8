/*
 * Builds a synthetic 16 kHz WAV and checks what CheapSoundFile.create reads from it, both directly
 * and after encoding it to MP3 with jump3r: sample rate, frame size, frame count, duration and
 * per-frame gains. A text file and a missing path must give null. The last test loads the WAV into
 * a WaveformView, lays it out at 300x100 and draws it. It then sends a one-gesture drag 13 px to
 * the left and checks the column heights, the offset, the drag events and the start time read
 * back.
 */
package com.iflytek.controlview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.iflytek.controlview.bean.CheapSoundFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WaveformViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** 10 s of 16 kHz mono 16-bit PCM: a loud tone for the first 2 s, then silence. */
    private File writeWav(String name) throws IOException {
        // rate * 10 = 160000 samples, which is 320000 data bytes.
        int rate = 16000, samples = rate * 10;
        File file = folder.newFile(name);
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        out.writeBytes("RIFF");
        // WAV fields are little-endian while DataOutputStream writes big-endian, hence every
        // reverseBytes. The RIFF size is 36 + 320000 = 320036.
        out.writeInt(Integer.reverseBytes(36 + samples * 2));
        out.writeBytes("WAVEfmt ");
        // The fmt chunk: size 16, format 1 (PCM), 1 channel, 16000 Hz, a byte rate of 16000 * 2 =
        // 32000, block align 2, and 16 bits per sample.
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(rate));
        out.writeInt(Integer.reverseBytes(rate * 2));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(samples * 2));
        for (int i = 0; i < samples; i++) {
            // The first 32000 samples (2 s) are a 440 Hz sine at amplitude 20000. Every later
            // sample is 0.
            short v = i < rate * 2 ? (short) (20000 * Math.sin(2 * Math.PI * 440 * i / rate)) : 0;
            out.writeShort(Short.reverseBytes(v));
        }
        out.close();
        return file;
    }

    @Test
    public void readsWavFramesWithLoudAndSilentGains() throws IOException {
        CheapSoundFile sound = CheapSoundFile.create(writeWav("tone.wav").getPath(), null, "");
        assertEquals(16000, sound.getSampleRate());
        assertEquals(1024, sound.getSamplesPerFrame());
        // 160000 / 1024 = 156.25, so the partial last frame makes 157. The tone fills frames 0-30
        // (31 * 1024 = 31744 samples), so frame 5 is loud and frame 100 is silent.
        assertEquals(157, sound.getNumFrames());
        assertTrue(sound.getFrameGains()[5] > 80);
        assertEquals(0, sound.getFrameGains()[100]);
    }

    @Test
    public void readsMp3EncodedFromTheWavFrameByFrame() throws IOException {
        File wav = writeWav("tone2.wav");
        File mp3 = new File(folder.getRoot(), "tone2");
        // Main.run returns 0 on success. The output is written to a file with no extension.
        assertEquals(0, new de.sciss.jump3r.Main().run(new String[]{"--quiet", "--noreplaygain", wav.getPath(), mp3.getPath()}));

        // No extension: the kind is found from the file's first bytes.
        CheapSoundFile sound = CheapSoundFile.create(mp3.getPath(), null, "");
        assertNotNull(sound);
        assertEquals(16000, sound.getSampleRate());
        // 576 samples per frame, the MPEG-2 Layer III frame size used at 16 kHz.
        assertEquals(576, sound.getSamplesPerFrame());
        long ms = sound.getDuration();
        // The window allows for encoder padding around the 10 s of input.
        assertTrue("duration " + ms, ms >= 9900 && ms <= 10300);
        // The tone's frames carry a gain, the silent frames code nothing.
        int[] gains = sound.getFrameGains();
        assertTrue(gains[20] > 100);
        // Twenty frames from the end falls well inside the silent part.
        assertEquals(0, gains[sound.getNumFrames() - 20]);
    }

    @Test
    public void unknownOrMissingFilesGiveNoSoundFile() throws IOException {
        File text = folder.newFile("notes.txt");
        new FileOutputStream(text).write("hello there".getBytes());
        // Text with no audio signature gives null, and so does a file that does not exist.
        assertNull(CheapSoundFile.create(text.getPath(), null, ""));
        assertNull(CheapSoundFile.create(new File(folder.getRoot(), "gone.wav").getPath(), null, ""));
    }

    @Test
    public void drawsTheLoadedFileAndDragMovesTheSelection() throws IOException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WaveformView view = new WaveformView(activity, null);
        final List<String> events = new ArrayList<>();
        view.setDragListener(new WaveformView.DragListener() {
            @Override
            public void onDragStart() {
                events.add("start");
            }

            @Override
            public void onSeek(long ms) {
                events.add("seek " + ms);
            }

            @Override
            public void onDragEnd(long ms) {
                events.add("end " + ms);
            }
        });
        view.setSoundFile(CheapSoundFile.create(writeWav("tone3.wav").getPath(), null, "wav"), 10000, 1000);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 100);
        // lineHeights is checked only after this draw onto a bitmap-backed canvas at the laid-out
        // size.
        view.draw(new Canvas(Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888)));

        // 157 frames give 52 columns; the loud first 2 s are tall, the silence flat.
        assertEquals(52, view.lineHeights.length);
        assertTrue(view.lineHeights[0] > 0);
        // Column 45 lies at frames 135-137 out of 157, inside the silence.
        assertEquals(0, view.lineHeights[45]);

        long t = SystemClock.uptimeMillis();
        // All three events share downTime t, so they form one gesture: down at x=200, then move
        // and up at x=187, a drag of 13 px to the left.
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 50, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 187, 50, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 187, 50, 0));

        // The offset equals the drag distance in pixels. Both the seek during the move and the end
        // report 2500.
        assertEquals(-13, view.waveOffset);
        assertEquals("[start, seek 2500, end 2500]", events.toString());
        // the committed start is read back in the same unit
        assertEquals(2500, view.getWaveStartTime());
    }
}
