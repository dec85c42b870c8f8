/*
 * Stands in for the API server's speech synthesis engine: hands the text on to Debian's espeak-ng
 * (/usr/bin/espeak-ng), its pause tags ("[p1000]") as SSML breaks, and, where ffmpeg is installed,
 * encodes the result to MP3 (else the WAV is kept). Also makes the placeholder media the seed
 * catalogue names (solid PNGs, tone WAVs).
 */
package com.iflytek.stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubSynth {

    static final String ESPEAK = "/usr/bin/espeak-ng";
    static final String FFMPEG = "/usr/bin/ffmpeg";
    /** A pause in the synthesis form the client sends, e.g. "[p1000]" for one second. */
    private static final Pattern PAUSE = Pattern.compile("\\[p(\\d+)\\]");

    /** Result of one synthesis: the file and its length in seconds. */
    public static class Audio {
        public File file;
        public int durationSec;
    }

    /**
     * Speaks text with the voice into dir/name(.mp3 or .wav).
     *
     * @param rate  the client's speaking_rate (0 = normal, negative slower, positive faster)
     * @param pitch 0..100, 50 = normal
     */
    public static Audio speak(File dir, String name, String text, String voice, int rate, int pitch)
            throws IOException, InterruptedException {
        if (text == null || text.trim().isEmpty()) {
            throw new IOException("empty text");
        }
        if (text.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN)) {
            voice = "cmn";
        }
        int wpm = Math.max(80, Math.min(450, 175 + rate / 3));
        File wav = new File(dir, name + ".wav");
        List<String> cmd = new ArrayList<>();
        cmd.add(ESPEAK);
        cmd.add("-v");
        cmd.add(voice == null || voice.isEmpty() ? "en" : voice);
        cmd.add("-s");
        cmd.add(String.valueOf(wpm));
        cmd.add("-p");
        cmd.add(String.valueOf(Math.max(0, Math.min(99, pitch))));
        cmd.add("-w");
        cmd.add(wav.getAbsolutePath());
        if (PAUSE.matcher(text).find()) {
            cmd.add("-m");
            text = PAUSE.matcher(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .replaceAll("<break time=\"$1ms\"/>");
        }
        cmd.add("--");
        cmd.add(text);
        run(cmd);
        if (!wav.isFile() || wav.length() <= 44) {
            throw new IOException("espeak-ng made no audio");
        }
        Audio audio = new Audio();
        audio.durationSec = wavSeconds(wav);
        audio.file = wav;
        if (new File(FFMPEG).canExecute()) {
            File mp3 = new File(dir, name + ".mp3");
            List<String> enc = List.of(FFMPEG, "-y", "-loglevel", "error", "-i", wav.getAbsolutePath(),
                    "-codec:a", "libmp3lame", "-b:a", "64k", mp3.getAbsolutePath());
            try {
                run(enc);
                if (mp3.isFile() && mp3.length() > 0) {
                    audio.file = mp3;
                    wav.delete();
                }
            } catch (IOException e) {
                // keep the WAV
            }
        }
        return audio;
    }

    private static void run(List<String> cmd) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        byte[] out = p.getInputStream().readAllBytes();
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new IOException("timeout: " + cmd.get(0));
        }
        if (p.exitValue() != 0) {
            throw new IOException(cmd.get(0) + " failed: " + new String(out));
        }
    }

    /** Length of a PCM WAV in whole seconds (at least 1). */
    static int wavSeconds(File wav) throws IOException {
        byte[] b = Files.readAllBytes(wav.toPath());
        ByteBuffer bb = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        int byteRate = bb.getInt(28);
        int dataLen = b.length - 44;
        return byteRate <= 0 ? 1 : Math.max(1, Math.round(dataLen / (float) byteRate));
    }

    /** A solid-colour PNG; the colour comes from the name so files tell apart. */
    static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.85f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                img.setRGB(x, y, c.getRGB());
            }
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bos);
        return bos.toByteArray();
    }

    /** A 16 kHz mono 16-bit WAV of a soft tone, seconds long (background music placeholder). */
    static byte[] toneWav(String name, int seconds) {
        int rate = 16000;
        int n = rate * seconds;
        double freq = 220 + (name.hashCode() & 0x7f) * 2;
        ByteBuffer bb = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        bb.put("RIFF".getBytes()).putInt(36 + n * 2).put("WAVE".getBytes());
        bb.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate)
                .putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        bb.put("data".getBytes()).putInt(n * 2);
        for (int i = 0; i < n; i++) {
            bb.putShort((short) (Math.sin(2 * Math.PI * freq * i / rate) * 3000));
        }
        return bb.array();
    }
}
