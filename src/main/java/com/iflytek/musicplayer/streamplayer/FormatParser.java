package com.iflytek.musicplayer.streamplayer;

import com.iflytek.codec.AudioParam;

import java.io.IOException;

/**
 * Reads the audio parameters from the head of a stream for one container format.
 */
public interface FormatParser {
    /** True once the parameters are known. */
    boolean isReady();

    /** Parses the bytes buffered so far; returns null when they hold no valid header. */
    AudioParam parseHeader(byte[] header) throws IOException;

    /** Duration in milliseconds of a stream of fileLength bytes, 0 when the length is unknown. */
    int calcDuration(AudioParam param, long fileLength);
}
