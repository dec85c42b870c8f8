package com.iflytek.codec;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base decoder. The defaults report mono, no parameters and no delay, reject streams, and do
 * nothing on start or stop. Subclasses override only what they support.
 */
public abstract class BaseAudioDecoder {

    public int getChannelCount() {
        return 1;
    }

    public AudioParam getAudioParam() {
        return null;
    }

    public abstract int seekTo(int milliSec);

    public boolean setInputStream(InputStream is) {
        return false;
    }

    public boolean setOutputStream(OutputStream os) {
        return false;
    }

    public int startDecode() {
        return 0;
    }

    public void stopDecode() {

    }

    public abstract long getDecodeProgress();

    /**
     * Push-style decode of one input block into output; isFlush marks the final call.
     */
    public abstract int decodeFrame(byte[] input, int inputLen, byte[] output, boolean isFlush);

    public long getDelay() {
        return 0;
    }

    public abstract int getBufferSize();

    /**
     * Room for what one input block of blockSize bytes decodes to; a compressed block (mp3 at a low
     * bit rate) may give up to some 44 times its size.
     */
    public int getOutputBufferSize(int blockSize) {
        return blockSize * 48;
    }

    public abstract void release();
}
