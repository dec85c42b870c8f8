/*
 * Works in two stages: start sends a copy of the synth info, carrying the joined segment text,
 * through an AudioUrlTask; once the audio address arrives, a new thread downloads the mp3 and
 * converts it to the PCM file. Progress goes 10, 50, 80, 100, and each progress report and error
 * passes through progress or error, which stay silent after stop. The stopped flag is the state
 * shared between stop, the request callbacks and the download thread.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;

import com.iflytek.common.system.StorageDirs;
import com.iflytek.common.util.HashUtil;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.musicplayer.LrcItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 作品合成：服务器合成文本（works_synth_add，再由 works_qry 取音频地址），下载音频（mp3），
 * 再转成 16k 单声道 PCM。
 * 结果与进度交给 SynthListener；离线主播没有可写文件的本地引擎，报合成失败。
 */
public class TtsAudioManager {

    /** Error codes given to SynthListener.onError. */
    public static final int ERROR_SYNTH = 1;
    /**
     * Codes 1 and 2 from the requests, a non-2xx reply or any download failure give ERROR_NETWORK;
     * a local engine, a missing audio address or an empty PCM give ERROR_SYNTH.
     */
    public static final int ERROR_NETWORK = 2;

    public interface SynthListener {
        /**
         * audioPath is the downloaded mp3, and micAudioPath is the converted PCM next to it.
         */
        void onComplete(String audioPath, String micAudioPath);

        void onError(int errCode);

        void onProgress(int progress);
    }

    private final Context context;
    private final SynthInfo synthInfo;
    private final ArrayList<LrcItem> lrcItems;
    private final boolean localEngine;
    private final SynthListener listener;
    private StreamSource.AudioUrlTask request;
    private volatile boolean stopped;

    public TtsAudioManager(Context context, SynthInfo synthInfo, ArrayList<LrcItem> lrcItems, boolean localEngine,
                           SynthListener listener) {
        this.context = context;
        this.synthInfo = synthInfo;
        this.lrcItems = lrcItems;
        this.localEngine = localEngine;
        this.listener = listener;
    }

    public void start() {
        if (localEngine) {
            error(ERROR_SYNTH);
            return;
        }
        // Only the text of the copy is replaced.
        SynthInfo info = new SynthInfo(synthInfo);
        info.speaking_text = speakingText();
        request = new StreamSource.AudioUrlTask() {
            @Override
            void onAudioUrl(final String audioUrl, int code) {
                request = null;
                if (stopped) {
                    return;
                }
                // These are the network and timeout codes that AudioUrlTask passes on.
                if (code == 1 || code == 2) {
                    error(ERROR_NETWORK);
                    return;
                }
                if (audioUrl == null) {
                    error(ERROR_SYNTH);
                    return;
                }
                progress(50);
                // The download runs on its own thread, away from the request callback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        fetch(audioUrl);
                    }
                }).start();
            }
        };
        request.start(context, info);
        progress(10);
    }

    /** The segments' synth texts joined, or the whole text when there are none. */
    private String speakingText() {
        // Unlike StreamSource, every segment is used and null texts are skipped: segments "a",
        // null and "b" give "ab".
        if (lrcItems != null && !lrcItems.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (LrcItem item : lrcItems) {
                if (item.mSynthText != null) {
                    sb.append(item.mSynthText);
                }
            }
            if (sb.length() > 0) {
                return sb.toString();
            }
        }
        return synthInfo.speaking_text;
    }

    private void fetch(String audioUrl) {
        String dir = StorageDirs.getInstance().getWorksCacheDir(context);
        new File(dir).mkdirs();
        // The current time is mixed into the name, so a second download of the same address
        // normally gets its own files.
        String name = HashUtil.md5(audioUrl + System.currentTimeMillis());
        File mp3 = new File(dir, name + ".mp3");
        File pcm = new File(dir, name + ".pcm");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(audioUrl).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            // Only 2xx passes: 404 / 100 is 4, so it reports a network error.
            if (conn.getResponseCode() / 100 != 2) {
                error(ERROR_NETWORK);
                return;
            }
            InputStream in = conn.getInputStream();
            OutputStream out;
            // If the file cannot be opened, the connection is released and the exception goes to
            // the outer catch.
            try {
                out = new FileOutputStream(mp3);
            } catch (Exception e) {
                conn.disconnect();
                in.close();
                throw e;
            }
            try {
                byte[] buf = new byte[8192];
                int n;
                // Stopping ends the copy at the next buffer, and the partial file is not reported.
                while ((n = in.read(buf)) > 0 && !stopped) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (Exception e) {
            error(ERROR_NETWORK);
            return;
        }
        if (stopped) {
            return;
        }
        progress(80);
        // Success is judged by the PCM file, not by a return value.
        AudioConverter.convertToPcm(mp3.getAbsolutePath(), pcm.getAbsolutePath());
        if (stopped) {
            return;
        }
        if (!pcm.exists() || pcm.length() == 0) {
            error(ERROR_SYNTH);
            return;
        }
        progress(100);
        if (listener != null) {
            listener.onComplete(mp3.getAbsolutePath(), pcm.getAbsolutePath());
        }
    }

    /**
     * Cancels a pending request; a running download notices the flag at its next buffer.
     */
    public void stop() {
        stopped = true;
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    private void progress(int p) {
        if (!stopped && listener != null) {
            listener.onProgress(p);
        }
    }

    private void error(int code) {
        if (!stopped && listener != null) {
            listener.onError(code);
        }
    }
}
