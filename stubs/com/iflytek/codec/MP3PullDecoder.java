package com.iflytek.codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native MP3 pull decoder (a JNI library that is not available): hands the
 * decoding on to the ffmpeg program (/usr/bin/ffmpeg, or "ffmpeg" on the PATH). startDecode pipes
 * the registered input stream through "ffmpeg -i pipe:0 -f s16le -ac 2 pipe:1" and writes the
 * 16-bit stereo PCM to the registered output stream; progress is the count of input bytes read.
 */
public class MP3PullDecoder {

    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, Session> SESSIONS = new ConcurrentHashMap<>();

    private static class Session {
        InputStream in;
        OutputStream out;
        volatile Process process;
        volatile boolean stopped;
        final AtomicLong consumed = new AtomicLong();
    }

    static long initDecoder() {
        long h = NEXT.getAndIncrement();
        SESSIONS.put(h, new Session());
        return h;
    }

    static boolean registerInputStream(long handle, InputStream in) {
        Session s = SESSIONS.get(handle);
        if (s == null || in == null) {
            return false;
        }
        s.in = in;
        return true;
    }

    static boolean registerOutputStream(long handle, OutputStream out) {
        Session s = SESSIONS.get(handle);
        if (s == null || out == null) {
            return false;
        }
        s.out = out;
        return true;
    }

    /**
     * Decodes everything; 0 when done (or stopped), -1 on an error.
     */
    static int startDecode(long handle) {
        final Session s = SESSIONS.get(handle);
        if (s == null || s.in == null || s.out == null) {
            return -1;
        }
        try {
            String ffmpeg = new java.io.File("/usr/bin/ffmpeg").exists() ? "/usr/bin/ffmpeg" : "ffmpeg";
            final Process p = new ProcessBuilder(ffmpeg, "-v", "error", "-i", "pipe:0", "-f", "s16le",
                    "-ac", "2", "pipe:1").redirectError(ProcessBuilder.Redirect.DISCARD).start();
            s.process = p;
            Thread feeder = new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] buf = new byte[8192];
                    try (OutputStream toFfmpeg = p.getOutputStream()) {
                        int n;
                        while (!s.stopped && (n = s.in.read(buf)) != -1) {
                            toFfmpeg.write(buf, 0, n);
                            s.consumed.addAndGet(n);
                        }
                    } catch (IOException ignored) {
                        // ffmpeg ended early; its exit code tells
                    }
                }
            });
            feeder.start();
            byte[] buf = new byte[8192];
            InputStream pcm = p.getInputStream();
            int n;
            while ((n = pcm.read(buf)) != -1) {
                if (!s.stopped) {
                    s.out.write(buf, 0, n);
                }
            }
            s.out.flush();
            feeder.join();
            int rc = p.waitFor();
            return s.stopped || rc == 0 ? 0 : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    static void stopDecode(long handle) {
        Session s = SESSIONS.get(handle);
        if (s != null) {
            s.stopped = true;
            Process p = s.process;
            if (p != null) {
                p.destroy();
            }
        }
    }

    static long getDecodeProgress(long handle) {
        Session s = SESSIONS.get(handle);
        return s == null ? 0 : s.consumed.get();
    }

    static void unInitDecoder(long handle) {
        stopDecode(handle);
        SESSIONS.remove(handle);
    }
}
