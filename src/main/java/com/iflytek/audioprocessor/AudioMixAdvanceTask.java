/*
 * Mixes a foreground and a background audio file into one output through the native
 * AudioMix.mix2AudioSimple call, passing along extra front, background-start, blank and damping
 * parameters. Callers build the task, set the optional values through the setters, then run it.
 * Every time value is turned into a byte offset by the inherited toBytes, so the audio format set
 * on the parent must be in place before run. The outcome reaches the listener through
 * reportSuccess or reportError.
 */
package com.iflytek.audioprocessor;

import com.iflytek.audiomix.AudioMix;

public class AudioMixAdvanceTask extends AudioMixTask {
    private int frontTimes;
    private long frontInterval;
    private long bgMusicBegin;
    private long beginBlank;
    private long endBlank;
    /**
     * Percentage applied to bgRatio when bgMusicAlpha is set, e.g. bgRatio 0.8 with 50 gives 0.4;
     * it stays 0 unless setDampingPercent is called, which makes the damped level 0.
     */
    private long dampingPercent;
    private boolean bgMusicAlpha;

    public AudioMixAdvanceTask(String fgPath, String bgPath, String outPath, float fgRatio, float bgRatio,
                               AudioTask.ProcessListener listener) {
        super(fgPath, bgPath, outPath, fgRatio, bgRatio, listener);
    }

    public void setFrontParams(int frontTimes, long frontInterval, long bgMusicBegin, long beginBlank, long endBlank) {
        this.frontTimes = frontTimes;
        this.frontInterval = frontInterval;
        this.bgMusicBegin = bgMusicBegin;
        this.beginBlank = beginBlank;
        this.endBlank = endBlank;
    }

    @Override
    public void run() {
        try {
            // The level passed after bgRatio is the damped value when bgMusicAlpha is true,
            // otherwise bgRatio unchanged. endBlank is converted only when positive, so 0 or a
            // negative value reaches the native call as given rather than scaled.
            int result = AudioMix.mix2AudioSimple(fgPath, bgPath, outPath, frontTimes, toBytes(frontInterval),
                    toBytes(bgMusicBegin), fgRatio, bgRatio,
                    bgMusicAlpha ? bgRatio * dampingPercent / 100f : bgRatio,
                    toBytes(fadeBeginTime), toBytes(fadeEndTime),
                    toBytes(beginBlank), endBlank > 0 ? toBytes(endBlank) : endBlank);

            // A native result of 0 counts as success; any other value is reported as -1.
            if (result == 0) {
                reportSuccess();
            } else {
                reportError(-1);
            }

        } catch (Exception e) {
            // An exception whose message matches the disk-full text, ignoring case, maps to error
            // -3; any other exception maps to -1.
            if ("No space left on device".equalsIgnoreCase(e.getMessage())) {
                reportError(-3);
            } else {
                reportError(-1);
            }
            e.printStackTrace();
        }
    }

    /**
     * 设置伴奏阻尼百分比
     */
    public void setDampingPercent(long damp) {
        this.dampingPercent = damp;
    }

    /**
     * 设置是否需要对伴奏实现渐变
     */
    public void setBgMusicAlpha(boolean isBgmusicAlpha) {
        this.bgMusicAlpha = isBgmusicAlpha;
    }

    @Override
    public String toString() {
        return "AudioMixAdvanceRunnable{" +
                "mFrontTimes=" + frontTimes +
                ", mFrontInterval=" + frontInterval +
                ", mBgMusicBegin=" + bgMusicBegin +
                ", mBeginBlank=" + beginBlank +
                ", mEndBlank=" + endBlank +
                ", dampingPercent=" + dampingPercent +
                ", isBgmusicAlpha=" + bgMusicAlpha +
                ", mFgPath='" + fgPath + '\'' +
                ", mBgPath='" + bgPath + '\'' +
                ", mFgRatio=" + fgRatio +
                ", mBgRatio=" + bgRatio +
                ", mSampleRate=" + sampleRate +
                ", mFadeBeginTime=" + fadeBeginTime +
                ", mFadeEndTime=" + fadeEndTime +
                ", mInPath='" + inPath + '\'' +
                ", mOutPath='" + outPath + '\'' +
                '}';
    }
}
