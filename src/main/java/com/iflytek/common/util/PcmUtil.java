package com.iflytek.common.util;

/**
 * PCM 时长：the app's synthesised and decoded PCM is 16000 Hz, mono, 16-bit, so 32000 bytes are
 * one second.
 */
public class PcmUtil {

    /**
     * Duration in ms of a PCM byte count.
     */
    public static long getDuration(long bytes) {
        return bytes * 1000L / (16000 * 2);
    }
}
