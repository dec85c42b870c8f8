/*
 * Converts 3200 bytes of raw PCM, 100 ms at 16 kHz 16-bit mono, to WAV and checks each field of
 * the 44-byte header and that the samples follow unchanged.
 */
package com.iflytek.common.wav;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WavConverterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pcmBecomesAPlayableWavWithA44ByteHeader() throws Exception {
        File pcm = tmp.newFile("a.pcm");
        byte[] samples = new byte[3200];
        // Each byte holds its own index, so a shifted or truncated copy would change the last
        // byte.
        for (int i = 0; i < samples.length; i++) samples[i] = (byte) i;
        try (FileOutputStream out = new FileOutputStream(pcm)) { out.write(samples); }
        File wav = new File(tmp.getRoot(), "a.wav");

        WavConverter.convertPcmToWav(pcm.getPath(), wav.getPath(), 16000, 16);

        byte[] w = Files.readAllBytes(wav.toPath());
        assertEquals(44 + 3200, w.length);
        ByteBuffer b = ByteBuffer.wrap(w).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(w, 0, 4, "US-ASCII"));
        // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus 3200 data
        // bytes.
        assertEquals(36 + 3200, b.getInt(4));
        assertEquals("WAVEfmt ", new String(w, 8, 8, "US-ASCII"));
        // 16 is the size of the fmt chunk body for plain PCM.
        assertEquals(16, b.getInt(16));
        assertEquals(1, b.getShort(20));      // PCM
        assertEquals(1, b.getShort(22));      // mono
        assertEquals(16000, b.getInt(24));
        assertEquals(32000, b.getInt(28));    // byte rate
        assertEquals(2, b.getShort(32));      // block align
        assertEquals(16, b.getShort(34));
        assertEquals("data", new String(w, 36, 4, "US-ASCII"));
        assertEquals(3200, b.getInt(40));
        assertEquals(samples[3199], w[44 + 3199]);
    }
}
