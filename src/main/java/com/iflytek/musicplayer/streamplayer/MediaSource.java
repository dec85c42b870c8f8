package com.iflytek.musicplayer.streamplayer;

import com.iflytek.musicplayer.LrcItem;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A source of audio bytes for StreamAudioPlayer. open starts reading; the bytes go to the data
 * listener in blocks, the source's progress to the status listener, faults to the event listener.
 */
public abstract class MediaSource {

    public interface SourceStatusListener {
        /** The source is open; mimeType names its format, or is null when unknown. */
        void onSourceOpened(String mimeType);

        void onFileLength(long length);

        void onSourceReady();

        void onSourceProgress(int progress);

        void onSourceStalled();

        void onSourceEnd();
    }

    public interface SourceEventListener {
        void onNetworkError(int what);
    }

    protected SourceDataListener dataListener;
    protected SourceStatusListener statusListener;
    protected SourceEventListener eventListener;
    protected ArrayList<LrcItem> lrcItems;

    public void setDataListener(SourceDataListener listener) {
        this.dataListener = listener;
    }

    public void setStatusListener(SourceStatusListener listener) {
        this.statusListener = listener;
    }

    public void setEventListener(SourceEventListener listener) {
        this.eventListener = listener;
    }

    public void setLrcItems(ArrayList<LrcItem> items) {
        this.lrcItems = items;
    }

    /** Starts reading url in blocks of blockSize bytes; returns without waiting for data. */
    public abstract void open(String url, int blockSize, boolean cacheEnabled) throws IOException;

    public abstract void close() throws IOException;

    /** Asks for more data; a source that pushes on its own does nothing. */
    public abstract void fetchMore();

    /** Moves reading to a byte position; false when the source cannot seek there. */
    public abstract boolean seekTo(int position);

    /** Bytes delivered so far. */
    public abstract int getPlayPosition();

    public abstract boolean isSameAs(MediaSource other);
}
