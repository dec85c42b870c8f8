package com.iflytek.codec;

/**
 * PCM output format of a decoder or a parsed stream header: sample rate (Hz), bits per sample,
 * the AudioTrack channel configuration and encoding, and the length of the file header to skip.
 */
public class AudioParam {

    private final int sampleRate;
    private final int sampleBit;
    private final int channel;
    private final int format;
    private final int fileHeaderLength;

    public AudioParam(int sampleRate, int sampleBit, int channel, int format, int fileHeaderLength) {
        this.sampleRate = sampleRate;
        this.sampleBit = sampleBit;
        this.channel = channel;
        this.format = format;
        this.fileHeaderLength = fileHeaderLength;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSampleBit() {
        return sampleBit;
    }

    public int getChannel() {
        return channel;
    }

    public int getFormat() {
        return format;
    }

    public int getFileHeaderLength() {
        return fileHeaderLength;
    }
}
