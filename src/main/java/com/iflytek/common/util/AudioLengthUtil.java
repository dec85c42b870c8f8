package com.iflytek.common.util;

/**
 * 音频时长（与 PcmUtil 同义）。
 */
public class AudioLengthUtil {

    public static long getDuration(long pcmBytes) {
        return PcmUtil.getDuration(pcmBytes);
    }
}
