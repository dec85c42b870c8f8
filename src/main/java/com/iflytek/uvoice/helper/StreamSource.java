/*
 * Works as a front for an HttpMediaSource: open copies the voice settings and chosen text into a
 * new SynthInfo and posts an AudioUrlTask to the main looper; when the audio address arrives it
 * creates the delegate with this source's data, status and event listeners, which then feed the
 * player directly. The closed flag and the request field are shared with the callbacks, so a close
 * or a newer open turns late answers into no-ops. setSynthInfo and the segment setters must be
 * called before open, because the text is fixed when open runs.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.HttpRequest;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.musicplayer.streamplayer.HttpMediaSource;
import com.iflytek.musicplayer.streamplayer.MediaSource;
import com.iflytek.uvoice.http.request.WorksQryRequest;
import com.iflytek.uvoice.http.request.WorksSynthAddRequest;
import com.iflytek.uvoice.http.result.WorksQryResult;
import com.iflytek.uvoice.http.result.Works_synth_addResult;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 试听用的合成音频流：打开时让服务器合成 synthInfo 的文本（works_synth_add，临时作品），
 * 再查出这个作品（works_qry），把它的音频按块读给播放器
 */
public class StreamSource extends MediaSource {

    private final Context context;
    private SynthInfo synthInfo;
    /**
     * Exclusive end index into the segments; zero or less means up to the last segment.
     */
    private int segmentCount;
    /**
     * First segment index; a negative value is read as 0.
     */
    private int startIndex;
    private HttpMediaSource audio;
    private AudioUrlTask request;
    /**
     * Volatile because close and the main-looper callbacks may run on different threads.
     */
    private volatile boolean closed;

    public StreamSource(Context context) {
        this.context = context;
    }

    public void setSynthInfo(SynthInfo synthInfo) {
        this.synthInfo = synthInfo;
    }

    public void setSegmentCount(int segmentCount) {
        this.segmentCount = segmentCount;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    /**
     * The text to speak: the segments from startIndex up to, not including, index segmentCount
     * (the end the length limit gives), else the whole text.
     */
    String speakingText() {
        if (lrcItems != null && !lrcItems.isEmpty()) {
            // Example: with five segments, startIndex 1 and segmentCount 3, the text is segments 1
            // and 2; segmentCount 9 is capped to 5, giving segments 1 to 4.
            int end = segmentCount > 0 ? Math.min(segmentCount, lrcItems.size()) : lrcItems.size();
            StringBuilder sb = new StringBuilder();
            for (int i = Math.max(0, startIndex); i < end; i++) {
                sb.append(lrcItems.get(i).mSynthText);
            }
            // When startIndex is at or past the end, the builder stays empty and the whole text is
            // used instead.
            if (sb.length() > 0) {
                return sb.toString();
            }
        }
        return synthInfo.speaking_text;
    }

    @Override
    public void open(String url, final int blockSize, final boolean cacheEnabled) throws IOException {
        if (synthInfo == null) {
            throw new IOException("no synth info");
        }
        closed = false;
        // A fresh object carries the five voice fields and the chosen text, so the caller's
        // synthInfo is left unchanged.
        final SynthInfo info = new SynthInfo();
        info.speaker_no = synthInfo.speaker_no;
        info.speaker_name = synthInfo.speaker_name;
        info.speaking_rate = synthInfo.speaking_rate;
        info.default_pitch = synthInfo.default_pitch;
        info.speaking_volumn = synthInfo.speaking_volumn;
        info.speaking_text = speakingText();
        request = new AudioUrlTask() {
            @Override
            void onAudioUrl(String audioUrl, int code) {
                request = null;
                // Closed while waiting: the address is discarded and nothing is reported.
                if (closed) {
                    return;
                }
                // Every failure, whatever its code, is reported as a connect error.
                if (audioUrl == null) {
                    if (eventListener != null) {
                        eventListener.onNetworkError(HttpMediaSource.ERROR_CONNECT);
                    }
                    return;
                }
                audio = new HttpMediaSource();
                // The delegate reports straight to the player's listeners, so this class never
                // sees the audio data.
                audio.setDataListener(dataListener);
                audio.setStatusListener(statusListener);
                audio.setEventListener(eventListener);
                try {
                    audio.open(audioUrl, blockSize, cacheEnabled);
                } catch (IOException e) {
                    if (eventListener != null) {
                        eventListener.onNetworkError(HttpMediaSource.ERROR_CONNECT);
                    }
                }
            }
        };
        // the player opens sources on its own thread: the request (its timeout Handler, its callbacks) runs on the main Looper
        final AudioUrlTask task = request;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The post may run after close or after a later open has replaced request; the
                // identity check keeps such a stale task from starting.
                if (!closed && task == request) {
                    task.start(context, info);
                }
            }
        });
    }

    /**
     * Has the server synthesise one SynthInfo (works_synth_add, a temporary work), then asks for
     * that work (works_qry) and hands on its audio address, or null with the request's code
     * (1 network, 2 timeout, 0 with a refused answer).
     */
    abstract static class AudioUrlTask {
        /**
         * The request in flight: first the synth add, then the query, so cancel stops whichever
         * stage is running.
         */
        private HttpRequest current;
        private boolean cancelled;

        /**
         * Called at most once per start; not called for answers arriving after cancel.
         */
        abstract void onAudioUrl(String audioUrl, int code);

        void start(final Context context, SynthInfo info) {
            ArrayList<SynthInfo> infos = new ArrayList<SynthInfo>();
            infos.add(info);
            current = new WorksSynthAddRequest(new ResultCallback() {
                @Override
                public void onResult(BaseHttpResult result, int code) {
                    if (cancelled) {
                        return;
                    }
                    // With a non-zero code the result is not read at all; the code is passed on,
                    // so callers can tell network and timeout failures apart.
                    Works_synth_addResult added = code == 0 ? (Works_synth_addResult) result : null;
                    if (added == null || !added.requestSuccess() || added.temp_works_id == null) {
                        onAudioUrl(null, code);
                        return;
                    }
                    current = new WorksQryRequest(new ResultCallback() {
                        @Override
                        public void onResult(BaseHttpResult result, int code) {
                            if (cancelled) {
                                return;
                            }
                            WorksQryResult works = code == 0 ? (WorksQryResult) result : null;
                            if (works == null || !works.requestSuccess() || works.works == null
                                    || works.works.audio_url == null || works.works.audio_url.isEmpty()) {
                                onAudioUrl(null, code);
                            } else {
                                onAudioUrl(works.works.audio_url, code);
                            }
                        }
                    }, added.temp_works_id);
                    current.start(context);
                }
            }, infos, 1, null, null, null, false, -1);
            current.start(context);
        }

        void cancel() {
            cancelled = true;
            if (current != null) {
                current.cancel();
            }
        }
    }

    @Override
    public void close() throws IOException {
        // Set first, so any callback running during close already sees it.
        closed = true;
        if (request != null) {
            request.cancel();
            request = null;
        }
        // The delegate field is kept after closing, so getPlayPosition still reads from it.
        if (audio != null) {
            audio.close();
        }
    }

    @Override
    public void fetchMore() {
    }

    @Override
    public boolean seekTo(int position) {
        return false;
    }

    @Override
    public int getPlayPosition() {
        return audio == null ? 0 : audio.getPlayPosition();
    }

    @Override
    public boolean isSameAs(MediaSource other) {
        if (!(other instanceof StreamSource)) {
            return false;
        }
        StreamSource o = (StreamSource) other;
        // Segment count is not compared, so sources with the same info and start index match even
        // with different length limits; the same info with startIndex 0 and 2 gives false.
        return synthInfo != null && o.synthInfo != null && startIndex == o.startIndex
                && synthInfo.isSame(o.synthInfo);
    }
}
