package com.iflytek.audiomix;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the native audio mixer library (JNI, not available): mixes raw 16-bit
 * little-endian PCM files in plain Java. Offsets and lengths are byte counts of that PCM (the
 * callers convert ms to bytes); the two inputs share one sample format. The background loops to
 * cover the voice. Returns 0 when the output is written, -1 when an input is missing or empty;
 * I/O errors (such as a full disk) are thrown.
 */
public class AudioMix {

    /**
     * Voice (fg) and background (bg) over the voice's length: out = fg × fgRatio + bg × bgRatio,
     * the background fading in over fadeBegin bytes and out over the last fadeEnd bytes.
     */
    public static int mixAudio(String fgPath, String bgPath, String outPath, float fgRatio, float bgRatio,
                               long fadeBegin, long fadeEnd) throws IOException {
        short[] fg = readPcm(fgPath);
        short[] bg = readPcm(bgPath);
        if (fg == null || bg == null) {
            return -1;
        }
        short[] out = new short[fg.length];
        int fadeIn = (int) (fadeBegin / 2);
        int fadeOut = (int) (fadeEnd / 2);
        for (int i = 0; i < out.length; i++) {
            float g = bgRatio * fade(i, out.length, fadeIn, fadeOut);
            out[i] = clip(fg[i] * fgRatio + bg[i % bg.length] * g);
        }
        writePcm(outPath, out);
        return 0;
    }

    /**
     * Background-led mix: beginBlank bytes of background alone, then the voice frontTimes times
     * with frontInterval bytes of background between, then endBlank bytes of background alone
     * (none when not positive). The background starts at byte bgBegin of its file; it plays at
     * bgRatio alone and at bgVoiceRatio under the voice, fading in over fadeBegin bytes at the
     * start and out over the last fadeEnd bytes.
     */
    public static int mix2AudioSimple(String fgPath, String bgPath, String outPath, int frontTimes,
                                      long frontInterval, long bgBegin, float fgRatio, float bgRatio,
                                      float bgVoiceRatio, long fadeBegin, long fadeEnd, long beginBlank,
                                      long endBlank) throws IOException {
        short[] fg = readPcm(fgPath);
        short[] bg = readPcm(bgPath);
        if (fg == null || bg == null) {
            return -1;
        }
        int lead = (int) (Math.max(0, beginBlank) / 2);
        int gap = (int) (Math.max(0, frontInterval) / 2);
        int tail = (int) (Math.max(0, endBlank) / 2);
        int times = Math.max(0, frontTimes);
        int voiceSpan = times == 0 ? 0 : times * fg.length + (times - 1) * gap;
        int total = lead + voiceSpan + tail;
        int bgStart = (int) ((Math.max(0, bgBegin) / 2) % bg.length);
        int fadeIn = (int) (fadeBegin / 2);
        int fadeOut = (int) (fadeEnd / 2);
        short[] out = new short[total];
        for (int i = 0; i < total; i++) {
            float voice = 0;
            boolean underVoice = false;
            int v = i - lead;
            if (v >= 0 && v < voiceSpan) {
                int pos = v % (fg.length + gap);
                if (pos < fg.length) {
                    voice = fg[pos] * fgRatio;
                    underVoice = true;
                }
            }
            float g = (underVoice ? bgVoiceRatio : bgRatio) * fade(i, total, fadeIn, fadeOut);
            out[i] = clip(voice + bg[(bgStart + i) % bg.length] * g);
        }
        writePcm(outPath, out);
        return 0;
    }

    private static float fade(int i, int total, int fadeIn, int fadeOut) {
        float f = 1f;
        if (fadeIn > 0 && i < fadeIn) {
            f = Math.min(f, i / (float) fadeIn);
        }
        if (fadeOut > 0 && i >= total - fadeOut) {
            f = Math.min(f, (total - 1 - i) / (float) fadeOut);
        }
        return Math.max(0f, f);
    }

    private static short clip(float v) {
        if (v > Short.MAX_VALUE) {
            return Short.MAX_VALUE;
        }
        if (v < Short.MIN_VALUE) {
            return Short.MIN_VALUE;
        }
        return (short) Math.round(v);
    }

    private static short[] readPcm(String path) throws IOException {
        if (path == null) {
            return null;
        }
        File f = new File(path);
        if (!f.isFile() || f.length() < 2) {
            return null;
        }
        byte[] bytes = new byte[(int) f.length()];
        InputStream in = new FileInputStream(f);
        try {
            int off = 0;
            while (off < bytes.length) {
                int n = in.read(bytes, off, bytes.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        } finally {
            in.close();
        }
        short[] s = new short[bytes.length / 2];
        for (int i = 0; i < s.length; i++) {
            s[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
        }
        return s;
    }

    private static void writePcm(String path, short[] samples) throws IOException {
        File f = new File(path);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        OutputStream out = new BufferedOutputStream(new FileOutputStream(f));
        try {
            byte[] b = new byte[2];
            for (short s : samples) {
                b[0] = (byte) s;
                b[1] = (byte) (s >> 8);
                out.write(b);
            }
        } finally {
            out.close();
        }
    }
}
