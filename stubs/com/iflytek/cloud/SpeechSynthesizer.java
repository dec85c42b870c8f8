// Stand-in for the speech SDK's com.iflytek.cloud.SpeechSynthesizer (the SDK and its local
// engine are not served). It synthesises for real with Debian's espeak-ng (/usr/bin/espeak-ng, or
// espeak-ng on the PATH) into a WAV file, plays the PCM through an AudioTrack and reports
// synthesis progress, playback progress, pause/resume and completion to the SynthesizerListener
// on the main thread. Parameters used: speed, pitch, volume (0..100, 50 = normal) and
// stream_type; the others (voice_name, engine_type, tts_res_path, next_text ...) are kept but
// espeak-ng picks its voice from the text (Mandarin for Chinese text, else English).
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    /** Error codes of this stand-in. */
    public static final int ERROR_ENGINE = 20001;
    public static final int ERROR_EMPTY_TEXT = 20002;
    public static final int ERROR_PLAY = 20003;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<String, String>();
    private Session session;

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        final int code = engine() == null ? ERROR_ENGINE : 0;
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(code);
                }
            });
        }
        return synthesizer;
    }

    /** Key "params" with null clears all parameters; a null value removes one. */
    public synchronized boolean setParameter(String key, String value) {
        if ("params".equals(key)) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    /** Stops what is being spoken and speaks text; returns 0, or an error code. */
    public synchronized int startSpeaking(String text, SynthesizerListener listener) {
        stopSpeaking();
        if (text == null || text.trim().isEmpty()) {
            deliverError(listener, ERROR_EMPTY_TEXT, "empty text");
            return ERROR_EMPTY_TEXT;
        }
        session = new Session(text, listener, new HashMap<String, String>(params));
        session.start();
        return 0;
    }

    public synchronized void pauseSpeaking() {
        if (session != null && session.isAlive() && !session.paused) {
            session.setPaused(true);
        }
    }

    public synchronized void resumeSpeaking() {
        if (session != null && session.isAlive() && session.paused) {
            session.setPaused(false);
        }
    }

    public synchronized void stopSpeaking() {
        if (session != null) {
            session.cancel();
            session = null;
        }
    }

    public synchronized boolean isSpeaking() {
        return session != null && session.isAlive();
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }

    private static String engine() {
        if (new File("/usr/bin/espeak-ng").canExecute()) {
            return "/usr/bin/espeak-ng";
        }
        for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
            File f = new File(dir, "espeak-ng");
            if (f.canExecute()) {
                return f.getPath();
            }
        }
        return null;
    }

    private static void deliverError(final SynthesizerListener listener, final int code, final String message) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCompleted(new SpeechError(code, message));
                }
            });
        }
    }

    private static int percentParam(Map<String, String> params, String key) {
        try {
            return Math.max(0, Math.min(100, Integer.parseInt(params.get(key))));
        } catch (Exception e) {
            return 50;
        }
    }

    /** One utterance: synthesis, then playback, on its own thread. */
    private static class Session extends Thread {
        private final String text;
        private final SynthesizerListener listener;
        private final Map<String, String> params;
        private volatile boolean cancelled;
        volatile boolean paused;
        private Process process;

        Session(String text, SynthesizerListener listener, Map<String, String> params) {
            super("espeak-ng");
            this.text = text;
            this.listener = listener;
            this.params = params;
        }

        synchronized void setPaused(final boolean paused) {
            this.paused = paused;
            notifyAll();
            post(new Runnable() {
                @Override
                public void run() {
                    if (paused) {
                        listener.onSpeakPaused();
                    } else {
                        listener.onSpeakResumed();
                    }
                }
            });
        }

        synchronized void cancel() {
            cancelled = true;
            if (process != null) {
                process.destroy();
            }
            notifyAll();
        }

        private void post(Runnable r) {
            if (listener != null && !cancelled) {
                mainHandler.post(r);
            }
        }

        @Override
        public void run() {
            File wav = null;
            try {
                String engine = engine();
                if (engine == null) {
                    fail(ERROR_ENGINE, "espeak-ng not found");
                    return;
                }
                wav = File.createTempFile("tts", ".wav");
                int wpm = 175 * (50 + percentParam(params, "speed")) / 100;
                int pitch = Math.min(99, percentParam(params, "pitch"));
                int amplitude = percentParam(params, "volume") * 2;
                // The voice is chosen only from the text: voice_name and the other engine
                // parameters are kept but never read, whereas the iFlytek SDK picks its speaker
                // from voice_name.
                String voice = text.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN)
                        ? "cmn" : "en";
                ProcessBuilder builder = new ProcessBuilder(engine, "-v", voice, "-s", String.valueOf(wpm),
                        "-p", String.valueOf(pitch), "-a", String.valueOf(amplitude), "-w", wav.getPath(), "--", text)
                        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD);
                synchronized (this) {
                    if (cancelled) {
                        return;
                    }
                    process = builder.start();
                }
                int rc = process.waitFor();
                if (cancelled) {
                    return;
                }
                byte[] data = Files.readAllBytes(wav.toPath());
                int[] format = parseWav(data);
                if (rc != 0 || format == null) {
                    fail(ERROR_ENGINE, "espeak-ng failed (" + rc + ")");
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Buffer progress is reported only once, at 100 percent after the whole
                        // text has been synthesised, whereas the iFlytek SDK reports it repeatedly
                        // as synthesis advances.
                        listener.onBufferProgress(100, 0, text.length(), null);
                    }
                });
                play(data, format[0], format[1], format[2], format[3]);
            } catch (IOException e) {
                fail(ERROR_ENGINE, e.getMessage());
            } catch (InterruptedException e) {
                // cancelled
            } finally {
                if (wav != null) {
                    wav.delete();
                }
            }
        }

        /** Writes the PCM in 100 ms blocks, waiting while paused, reporting progress per block. */
        private void play(byte[] data, int offset, int length, int sampleRate, int channels) throws InterruptedException {
            int config = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
            int block = sampleRate * channels * 2 / 10;
            int streamType = 3;
            try {
                streamType = Integer.parseInt(params.get("stream_type"));
            } catch (Exception ignored) {
            }
            AudioTrack track;
            try {
                int min = AudioTrack.getMinBufferSize(sampleRate, config, AudioFormat.ENCODING_PCM_16BIT);
                track = new AudioTrack(streamType, sampleRate, config, AudioFormat.ENCODING_PCM_16BIT,
                        Math.max(min, block * 2), AudioTrack.MODE_STREAM);
                track.play();
            } catch (RuntimeException e) {
                fail(ERROR_PLAY, "audio track: " + e.getMessage());
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSpeakBegin();
                }
            });
            try {
                int written = 0;
                while (written < length) {
                    synchronized (this) {
                        while (paused && !cancelled) {
                            track.pause();
                            wait();
                            if (!paused) {
                                track.play();
                            }
                        }
                    }
                    if (cancelled) {
                        return;
                    }
                    int n = track.write(data, offset + written, Math.min(block, length - written));
                    if (n < 0) {
                        fail(ERROR_PLAY, "audio track write " + n);
                        return;
                    }
                    written += n;
                    final int percent = (int) (written * 100L / length);
                    final int pos = (int) ((long) text.length() * written / length);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // The begin position is always 0, and the end position is estimated
                            // from the share of audio written, scaled to the text length, not
                            // taken from the sentence actually being spoken.
                            listener.onSpeakProgress(percent, 0, pos);
                        }
                    });
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCompleted(null);
                    }
                });
            } finally {
                track.stop();
                track.release();
            }
        }

        private void fail(int code, String message) {
            if (!cancelled) {
                deliverError(listener, code, message);
            }
        }

        /** {data offset, data length, sample rate, channels} of 16-bit PCM WAV, or null. */
        private static int[] parseWav(byte[] b) {
            if (b.length < 12 || b[0] != 'R' || b[8] != 'W') {
                return null;
            }
            int pos = 12, rate = 0, channels = 0;
            while (pos + 8 <= b.length) {
                int size = le(b, pos + 4, 4);
                String id = new String(b, pos, 4, java.nio.charset.StandardCharsets.US_ASCII);
                if (id.equals("fmt ")) {
                    channels = le(b, pos + 10, 2);
                    rate = le(b, pos + 12, 4);
                } else if (id.equals("data")) {
                    // espeak-ng writes a placeholder size when it streams; the file end bounds it
                    int length = Math.min(b.length - pos - 8, size < 0 ? Integer.MAX_VALUE : size);
                    return rate > 0 && channels > 0 ? new int[]{pos + 8, length & ~1, rate, channels} : null;
                }
                pos += 8 + size + (size & 1);
            }
            return null;
        }

        private static int le(byte[] b, int pos, int n) {
            int v = 0;
            for (int i = n - 1; i >= 0; i--) {
                v = v << 8 | (b[pos + i] & 0xff);
            }
            return v;
        }
    }
}
