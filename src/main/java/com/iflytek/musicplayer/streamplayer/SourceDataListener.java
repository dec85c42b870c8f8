package com.iflytek.musicplayer.streamplayer;

/**
 * Receives the bytes a MediaSource reads, in order.
 */
public interface SourceDataListener {
    void onDataReceived(byte[] data, int length);

    /** index is the number of the block in the stream, counted from 0. */
    void onDataReceived(byte[] data, int length, int index);
}
