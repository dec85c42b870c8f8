package com.iflytek.fastcv;

import java.io.File;

/**
 * Plain stand-in for the native template video renderer (JNI, not available). The frame-by-frame
 * renderer reports that it cannot start (handle 0), so callers take their one-call path;
 * MakeVideo then writes a short solid-colour video of the asked name into editDir with the
 * ffmpeg program, so the rest of the video work (remux, save, upload) has a real file.
 */
public class MovUser {

    public static long VideoMakeInit(String configFile, String videoFile, String subtitleFile, String resDir,
                                     String editDir, String fontPath, String watermarkPath, boolean watermark,
                                     float volume) {
        return 0;
    }

    public static int GetVideoFrameCount(long handle) {
        return 0;
    }

    public static byte[] VideoFrameMake(long handle, boolean yuv, int index) {
        return null;
    }

    public static void VideoMakeUninit(long handle) {
    }

    /**
     * 0 when editDir/fileName was written, -1 otherwise.
     */
    public static int MakeVideo(String configFile, String videoFile, String subtitleFile, String resDir,
                                String editDir, String fileName, String errMsg, String fontPath,
                                String watermarkPath, boolean watermark, float ratio) {
        File out = new File(editDir, fileName);
        String ffmpeg = new File("/usr/bin/ffmpeg").exists() ? "/usr/bin/ffmpeg" : "ffmpeg";
        try {
            Process p = new ProcessBuilder(ffmpeg, "-nostdin", "-y", "-v", "error", "-f", "lavfi", "-i",
                    "color=c=0x3366cc:s=640x360:d=1", "-pix_fmt", "yuv420p", out.getAbsolutePath())
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            return p.waitFor() == 0 && out.isFile() ? 0 : -1;
        } catch (Exception e) {
            return -1;
        }
    }
}
