/*
 * Adapts the native MP3PullDecoder to BaseAudioDecoder. The constructor creates the native handle,
 * and each stream registration, start, stop and progress call passes that handle on. release frees
 * the handle and resets it to 0, so calls made after it pass 0 to the native side.
 */
package com.iflytek.codec;

import java.io.InputStream;
import java.io.OutputStream;

public class MP3PullDecoderWrapper extends BaseAudioDecoder {

    private long handle = 0;

    @Override
    public int getChannelCount() {
        return 2;
    }

    @Override
    public int seekTo(int milliSec) {
        return 0;
    }

    @Override
    public int decodeFrame(byte[] input, int inputLen, byte[] output, boolean isFlush) {
        return 0;
    }

    public MP3PullDecoderWrapper() {
        handle = MP3PullDecoder.initDecoder();
    }

    @Override
    public void stopDecode() {
        MP3PullDecoder.stopDecode(handle);//用来中断MP3Decoder
    }

    @Override
    public int startDecode() {
        return MP3PullDecoder.startDecode(handle);
    }

    @Override
    public boolean setInputStream(InputStream inputStream) {
        return MP3PullDecoder.registerInputStream(handle, inputStream);
    }

    @Override
    public boolean setOutputStream(OutputStream outputStream) {
        return MP3PullDecoder.registerOutputStream(handle, outputStream);
    }

    @Override
    public void release() {
        // The check is repeated under the object's lock so that concurrent or repeated release
        // calls free the native decoder only once.
        if (handle != 0) {
            synchronized (this) {
                if (handle != 0) {
                    MP3PullDecoder.unInitDecoder(handle);
                    handle = 0;
                }
            }
        }

    }

    @Override
    public long getDecodeProgress() {
        return MP3PullDecoder.getDecodeProgress(handle);
    }

    @Override
    public long getDelay() {
        return -6;
    }

    @Override
    public int getBufferSize() {
        return 2048;
    }
}
