/*
 * Base mixing task: it holds the foreground and background paths, their mix ratios, the PCM format
 * and the fade lengths. On run it calls the native AudioMix.mixAudio, treating 0 as success and
 * any other result or an exception as an error. Fade times are set in milliseconds and converted
 * to byte counts by toBytes just before the call, so setAudioFormat must come before run for the
 * conversion to use the right format.
 */
package com.iflytek.audioprocessor;

import com.iflytek.audiomix.AudioMix;

/**
 * 混音线程
 */
public class AudioMixTask extends AudioTask {
    protected String fgPath;
    protected String bgPath;
    protected float fgRatio;
    protected float bgRatio;

    /**
     * Default format is 16000 Hz mono 16-bit; setAudioFormat only replaces values that are
     * positive.
     */
    protected int sampleRate = 16000;
    protected int channels = 1;
    protected int bitsPerSample = 16;

    protected long fadeBeginTime;
    protected long fadeEndTime;

    public AudioMixTask(String fgPath, String bgPath, String outPath, float fgRatio, float bgRatio,
                        AudioTask.ProcessListener listener) {
        super(fgPath, outPath, listener);
        // Task type 6 is sent to the listener with every result of this task and of
        // AudioMixAdvanceTask, which inherits it.
        taskType = 6;
        this.fgPath = fgPath;
        this.bgPath = bgPath;
        this.fgRatio = fgRatio;
        this.bgRatio = bgRatio;
    }

    /**
     * 设置音频参数
     *
     * @param sampleRate   采样率，Hz
     * @param channels     声道数
     * @param bitsPerSample 数据位宽
     */
    public void setAudioFormat(int sampleRate, int channels, int bitsPerSample) {
        if (sampleRate > 0) {
            this.sampleRate = sampleRate;
        }
        if (channels > 0) {
            this.channels = channels;
        }
        if (bitsPerSample > 0) {
            this.bitsPerSample = bitsPerSample;
        }
    }

    /**
     * 设置淡入淡出时间
     *
     * @param beginTime 淡入时长，ms
     * @param endTime   淡出时长，ms
     */
    public void setFadeTime(long beginTime, long endTime) {
        fadeBeginTime = beginTime;
        fadeEndTime = endTime;
    }

    @Override
    public void run() {
        try {
            long tmpFadeBeginTime = toBytes(fadeBeginTime);
            long tmpFadeEndTime = toBytes(fadeEndTime);

            int result = AudioMix.mixAudio(fgPath, bgPath, outPath, fgRatio, bgRatio, tmpFadeBeginTime, tmpFadeEndTime);

            if (result == 0) {
                reportSuccess();
            } else {
                reportError(-1);
            }

        } catch (Exception e) {
            if ("No space left on device".equalsIgnoreCase(e.getMessage())) {
                reportError(-3);
            } else {
                reportError(-1);
            }
            e.printStackTrace();
        }
    }

    /**
     * Converts milliseconds to a PCM byte count as time × bits × rate × channels / 8000, e.g. 1000
     * ms at 16 bits, 16000 Hz, mono gives 32000 bytes. All multiplication happens before the
     * division, so truncation only affects the final result.
     */
    public final long toBytes(long time) {
        return time * bitsPerSample * sampleRate * channels / 8000;
    }
}
