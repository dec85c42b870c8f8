package com.example.lamemp3;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;

/**
 * Stand-in for the native LAME wrapper (a JNI library that is not available): hands the encoding on
 * to jump3r, the pure-Java LAME port (de.sciss:jump3r). One encoder at a time, as with the native
 * wrapper: init, encode blocks of 16-bit samples, flush, close.
 */
public class MP3Recorder {

    private static LameEncoder encoder;

    /**
     * quality is LAME's 0 (best) .. 9 (fastest); bitRate in kbit/s.
     */
    public static synchronized void init(int inChannels, int sampleRate, int outChannels, int bitRate, int quality) {
        close();
        AudioFormat format = new AudioFormat(sampleRate, 16, inChannels, true, false);
        encoder = new LameEncoder(format, bitRate, outChannels == 1 ? LameEncoder.CHANNEL_MODE_MONO
                : LameEncoder.CHANNEL_MODE_AUTO, quality, false);
    }

    /**
     * Encodes samples 16-bit samples (interleaved when stereo; for mono left and right are the same
     * buffer) into mp3buf; the number of MP3 bytes written, negative on an error.
     */
    public static synchronized int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
        if (encoder == null) {
            return -1;
        }
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            pcm[2 * i] = (byte) left[i];
            pcm[2 * i + 1] = (byte) (left[i] >> 8);
        }
        try {
            return encoder.encodeBuffer(pcm, 0, pcm.length, mp3buf);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * Writes the encoder's last frames into mp3buf; the number of bytes.
     */
    public static synchronized int flush(byte[] mp3buf) {
        if (encoder == null) {
            return -1;
        }
        return encoder.encodeFinish(mp3buf);
    }

    public static synchronized void close() {
        if (encoder != null) {
            encoder.close();
            encoder = null;
        }
    }
}
