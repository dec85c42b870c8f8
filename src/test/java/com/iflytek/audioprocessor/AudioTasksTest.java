/*
 * Runs the mixing and MP3 tasks on files written into a temporary folder, then checks the listener
 * events, the output length and chosen samples. pcm writes each input as raw little-endian 16-bit
 * PCM, and sample reads a value back by sample index. Because the inputs are constant, each
 * expected value is an input times its volume. The assertions right after run rely on each task
 * reporting to its listener before run returns. In the events, task type 6 marks mixing and 8
 * marks MP3 encoding.
 */
package com.iflytek.audioprocessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Mixing and MP3 encoding as the create screens run them (16 kHz mono 16-bit PCM). */
public class AudioTasksTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Records success and error callbacks as strings in call order, so one assertEquals checks
     * both the outcome and the task type; progress is ignored.
     */
    static class Result implements AudioTask.ProcessListener {
        final List<String> events = new ArrayList<>();
        public void onSuccess(String path, int taskType) { events.add("ok " + taskType); }
        public void onError(int error, int taskType) { events.add("error " + error + " " + taskType); }
        public void onProgress(int progress, int process, int taskType) { }
    }

    /**
     * Writes samples copies of value at two bytes each, so 16000 samples give 32000 bytes, one
     * second at 16 kHz mono.
     */
    private File pcm(String name, int samples, short value) throws Exception {
        File f = tmp.newFile(name);
        ByteBuffer b = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < samples; i++) b.putShort(value);
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(b.array()); }
        return f;
    }

    /**
     * The byte offset is 2 × i because each sample takes two bytes.
     */
    private static short sample(byte[] pcm, int i) {
        return ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).getShort(2 * i);
    }

    @Test
    public void voiceAndMusicMixOverTheVoiceLength() throws Exception {
        File fg = pcm("fg.pcm", 16000, (short) 1000);
        File bg = pcm("bg.pcm", 4000, (short) 2000);
        File out = new File(tmp.getRoot(), "mix.pcm");
        Result r = new Result();

        new AudioMixTask(fg.getPath(), bg.getPath(), out.getPath(), 1.0f, 0.5f, r).run();

        byte[] mixed = Files.readAllBytes(out.toPath());
        assertEquals("[ok 6]", r.events.toString());
        // 32000 bytes are 16000 samples, so the output follows the voice's length, not the
        // 4000-sample music.
        assertEquals(32000, mixed.length);
        assertEquals(2000, sample(mixed, 12000));   // 1000 + 2000 × 0.5, music looped
    }

    @Test
    public void advancedMixLeadsWithMusicAndDampsItUnderTheVoice() throws Exception {
        File fg = pcm("fg.pcm", 1600, (short) 1000);   // 100 ms of voice
        File bg = pcm("bg.pcm", 16000, (short) 1000);
        File out = new File(tmp.getRoot(), "mix.pcm");
        Result r = new Result();
        AudioMixAdvanceTask task = new AudioMixAdvanceTask(fg.getPath(), bg.getPath(), out.getPath(), 1.0f, 0.8f, r);
        task.setAudioFormat(16000, 1, 16);
        task.setFrontParams(2, 50, 0, 200, 100);          // twice, 50 ms apart, 200 ms lead, 100 ms tail
        task.setDampingPercent(50);
        task.setBgMusicAlpha(true);

        task.run();

        byte[] mixed = Files.readAllBytes(out.toPath());
        assertEquals("[ok 6]", r.events.toString());
        // At 16 kHz mono 16-bit one millisecond is 32 bytes: 200 ms lead, 100 ms voice, 50 ms gap,
        // 100 ms voice and 100 ms tail give 550 ms, or 17600 bytes.
        assertEquals((200 + 100 + 50 + 100 + 100) * 32, mixed.length);
        assertEquals(800, sample(mixed, 100));            // lead: music alone at 0.8
        // Index 3210 lies just inside the first voice, which starts after 3200 lead samples: 1000
        // + 1000 × 0.8 × 0.5 = 1400.
        assertEquals(1400, sample(mixed, 3200 + 10));      // voice + music at 0.8 × 50 %
        // Index 4810 lies past the first voice's 1600 samples, inside the 800-sample gap, where
        // the music is back at the full 0.8.
        assertEquals(800, sample(mixed, 3200 + 1600 + 10)); // the gap between the two voices
    }

    @Test
    public void aMissingInputIsReportedAsAnError() throws Exception {
        File fg = pcm("fg.pcm", 100, (short) 1);
        Result r = new Result();
        new AudioMixTask(fg.getPath(), new File(tmp.getRoot(), "none.pcm").getPath(),
                new File(tmp.getRoot(), "o.pcm").getPath(), 1f, 1f, r).run();
        new Mp3EncodeTask(new File(tmp.getRoot(), "none.pcm").getPath(),
                new File(tmp.getRoot(), "o.mp3").getPath(), 16000, 1, 32, r).run();
        // Both tasks report -1 for an input that does not exist, and the order shows each error
        // arrives during its own run call.
        assertEquals("[error -1 6, error -1 8]", r.events.toString());
    }

    @Test
    public void pcmIsEncodedToMp3Frames() throws Exception {
        File in = tmp.newFile("tone.pcm");
        ByteBuffer b = ByteBuffer.allocate(16000 * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 16000; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0)));
        try (FileOutputStream out = new FileOutputStream(in)) { out.write(b.array()); }
        File mp3 = new File(tmp.getRoot(), "tone.mp3");
        Result r = new Result();

        new Mp3EncodeTask(in.getPath(), mp3.getPath(), 16000, 1, 32, r).run();

        byte[] m = Files.readAllBytes(mp3.toPath());
        assertEquals("[ok 8]", r.events.toString());
        int i = 0;
        if (m[0] == 'I' && m[1] == 'D' && m[2] == '3') {
            // An ID3v2 tag may come first; its size sits in bytes 6 to 9 as four 7-bit groups, and
            // adding the 10-byte tag header lands on the first frame.
            i = 10 + ((m[6] & 0x7f) << 21 | (m[7] & 0x7f) << 14 | (m[8] & 0x7f) << 7 | (m[9] & 0x7f));
        }
        assertEquals(0xFF, m[i] & 0xFF);                  // MPEG audio frame sync
        // The sync pattern is eleven set bits, so only the top three bits of the second byte are
        // checked.
        assertEquals(0xE0, m[i + 1] & 0xE0);
        // about 1 s at 32 kbit/s
        assertTrue("size " + m.length, m.length > 2000 && m.length < 8000);
    }
}
