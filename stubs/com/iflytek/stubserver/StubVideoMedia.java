/*
 * Stands in for the video templates' files on the app's server: the preview video
 * ({base}files/NAME.mp4) and the material package ({base}files/NAME.zip) the seed catalogue names.
 * Made with Debian's ffmpeg and espeak-ng when the server starts. A package holds what the app's
 * video code reads from it: config.txt (one text field whose default words are spoken in the
 * voice-over, one photo), subtitle.txt (the text field's subtitle, frames 25-75), dubbing.txt
 * (the clip that speaks the text field), voice.mp3, bgm.mp3
 * and the fields' reference pictures.
 */
package com.iflytek.stubserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class StubVideoMedia {

    static final String CONFIG = "{\"version\":\"1\",\"renderer\":\"1\",\"duration\":\"6\",\"output_width\":\"640\","
            + "\"output_height\":\"360\",\"output_fps\":\"25\",\"materials\":["
            + "{\"id\":\"t1\",\"type\":\"text\",\"source\":\"t1\",\"anchor\":\"60100\",\"speed\":0,\"volumn\":1,"
            + "\"min_length\":1,\"max_length\":12,\"begin\":1000,\"end\":3000,\"resource\":\"Welcome to ${t1:the city}\","
            + "\"edit_ref\":\"ref_t1.png\"},"
            + "{\"id\":\"p1\",\"type\":\"image\",\"source\":\"p1\",\"width\":640,\"height\":360,\"edit_ref\":\"ref_p1.png\"}]}";

    static final String DUBBING = "{\"version\":\"1\",\"duration\":6000,\"bgm\":\"bgm.mp3\",\"voice\":\"voice.mp3\","
            + "\"clips\":[{\"anchor\":\"60100\",\"type\":\"tts\",\"speed\":0,\"volumn\":1,\"begin\":1000,\"end\":3000,"
            + "\"resource\":\"Welcome to ${t1:the city}\"}]}";

    /** Makes f (a .mp4 preview or a .zip package); other names are left alone. */
    static void make(File f) {
        try {
            if (f.getName().endsWith(".mp4")) {
                ffmpeg("-f", "lavfi", "-i", "color=c=0x" + colour(f.getName()) + ":s=640x360:d=6",
                        "-f", "lavfi", "-i", "sine=f=330:d=6", "-c:v", "mpeg4", "-pix_fmt", "yuv420p",
                        "-c:a", "aac", "-shortest", f.getAbsolutePath());
            } else if (f.getName().endsWith(".zip")) {
                makePackage(f);
            }
        } catch (Exception e) {
            e.printStackTrace();
            f.delete();
        }
    }

    private static void makePackage(File zip) throws Exception {
        File tmp = Files.createTempDirectory("videopkg").toFile();
        try {
            StubSynth.Audio voice = StubSynth.speak(tmp, "voice0", "Welcome to the city", "en", 0, 50);
            File voiceMp3 = new File(tmp, "voice.mp3");
            ffmpeg("-i", voice.file.getAbsolutePath(), "-af", "adelay=1000", voiceMp3.getAbsolutePath());
            File bgm = new File(tmp, "bgm.mp3");
            ffmpeg("-f", "lavfi", "-i", "sine=f=220:d=6", "-af", "volume=0.3", bgm.getAbsolutePath());
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                put(out, "config.txt", CONFIG.getBytes(StandardCharsets.UTF_8));
                put(out, "subtitle.txt", "[25,75]${t1:Welcome to the city}\n".getBytes(StandardCharsets.UTF_8));
                put(out, "dubbing.txt", DUBBING.getBytes(StandardCharsets.UTF_8));
                put(out, "voice.mp3", Files.readAllBytes(voiceMp3.toPath()));
                put(out, "bgm.mp3", Files.readAllBytes(bgm.toPath()));
                put(out, "ref_t1.png", StubSynth.png("ref_t1"));
                put(out, "ref_p1.png", StubSynth.png("ref_p1"));
            }
        } finally {
            for (File f : tmp.listFiles()) {
                f.delete();
            }
            tmp.delete();
        }
    }

    private static void put(ZipOutputStream out, String name, byte[] data) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        out.write(data);
        out.closeEntry();
    }

    private static String colour(String name) {
        return String.format("%06x", name.hashCode() & 0xffffff);
    }

    private static void ffmpeg(String... args) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>(Arrays.asList(StubSynth.FFMPEG, "-nostdin", "-y", "-v", "error"));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        byte[] log = p.getInputStream().readAllBytes();
        if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) {
            p.destroyForcibly();
            throw new IOException("ffmpeg failed: " + new String(log, StandardCharsets.UTF_8));
        }
    }
}
