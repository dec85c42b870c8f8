package com.iflytek.ffmpeg;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's built-in ffmpeg library (a native "ffmpeg main" called through JNI):
 * runs the ffmpeg program (/usr/bin/ffmpeg, or "ffmpeg" on the PATH) with the same arguments.
 */
public class FFMPEGCoder {

    /**
     * Runs ffmpeg with argv (argv[0] is the program name, as in a C main) and returns its exit
     * code; -1 when it cannot be started. Standard input is closed, so ffmpeg never waits for an
     * answer.
     */
    public static int ffmpegcore(int argc, String[] argv) {
        if (argv == null || argc < 1) {
            return -1;
        }
        List<String> cmd = new ArrayList<>();
        cmd.add(new File("/usr/bin/ffmpeg").exists() ? "/usr/bin/ffmpeg" : "ffmpeg");
        cmd.add("-nostdin");
        for (int i = 1; i < argc && i < argv.length; i++) {
            if (!argv[i].isEmpty()) {
                cmd.add(argv[i]);
            }
        }
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            return p.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
