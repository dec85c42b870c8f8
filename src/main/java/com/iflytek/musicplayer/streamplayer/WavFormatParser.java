/*
 * Walks the RIFF chunks that follow the 12-byte RIFF/WAVE preamble. It collects channel count,
 * sample rate and bit depth from the "fmt " chunk, and at the "data" chunk builds an AudioParam
 * whose header length is the byte offset where PCM begins. parseHeader stores that result in
 * param, so isReady turns true only after a successful parse. calcDuration then converts a file
 * length into milliseconds using the stored format. The little-endian readers le16 and le32 are
 * package-visible and are also used by WavDecoder.
 */
package com.iflytek.musicplayer.streamplayer;

import android.media.AudioFormat;

import com.iflytek.codec.AudioParam;

import java.io.IOException;

/**
 * Parses a RIFF/WAVE header of 16-bit PCM.
 */
public class WavFormatParser implements FormatParser {
    private AudioParam param;

    @Override
    public boolean isReady() {
        return param != null;
    }

    @Override
    public AudioParam parseHeader(byte[] header) throws IOException {
        // A short buffer or wrong magic gives null rather than an exception; only a recognised but
        // unsupported format throws.
        if (header == null || header.length < 12 || !tag(header, 0, "RIFF") || !tag(header, 8, "WAVE")) {
            return null;
        }
        int pos = 12;
        // These stay 0 until a "fmt " chunk is read, so a "data" chunk that comes first fails the
        // check below and throws.
        int channels = 0, sampleRate = 0, bits = 0;
        // Each chunk starts with an 8-byte header: a 4-byte id, then a 4-byte little-endian body
        // size.
        while (pos + 8 <= header.length) {
            int size = le32(header, pos + 4);
            // The fields are read only when the first 16 body bytes are present: channels at
            // body+2, sample rate at body+4, bits per sample at body+14.
            if (tag(header, pos, "fmt ") && pos + 24 <= header.length) {
                channels = le16(header, pos + 10);
                sampleRate = le32(header, pos + 12);
                bits = le16(header, pos + 22);
            } else if (tag(header, pos, "data")) {
                if (channels < 1 || channels > 2 || bits != 16 || sampleRate <= 0) {
                    throw new IOException("unsupported WAV: " + channels + " channels, " + bits + " bits");
                }
                int config = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
                // The last argument is the offset where PCM starts; for the common 44-byte header,
                // "fmt " at 12 with size 16 puts "data" at 36, so PCM starts at 44.
                param = new AudioParam(sampleRate, bits, config, AudioFormat.ENCODING_PCM_16BIT, pos + 8);
                return param;
            }
            // le32 yields a negative int for sizes of 2^31 or more; stopping here keeps pos from
            // moving backwards.
            if (size < 0) {
                return null;
            }
            // Chunk bodies are padded to an even length, so a 15-byte body advances 8 + 15 + 1 =
            // 24 bytes.
            pos += 8 + size + (size & 1);
        }
        // The buffer ended before a "data" chunk header was reached.
        return null;
    }

    @Override
    public int calcDuration(AudioParam param, long fileLength) {
        if (fileLength <= 0) {
            return 0;
        }
        // Any channel configuration other than mono is counted as two channels.
        int channels = param.getChannel() == AudioFormat.CHANNEL_OUT_MONO ? 1 : 2;
        // For example, 44100 Hz stereo 16-bit gives 44100 * 2 * 16 / 8 = 176400 bytes per second.
        long bytesPerSecond = (long) param.getSampleRate() * channels * param.getSampleBit() / 8;
        // Header bytes are excluded: a 1764044-byte file with a 44-byte header gives 1764000 *
        // 1000 / 176400 = 10000 ms.
        return (int) ((fileLength - param.getFileHeaderLength()) * 1000L / bytesPerSecond);
    }

    /**
     * The caller must keep pos + 4 within the array; in parseHeader, the loop condition pos + 8 <=
     * length ensures this.
     */
    private static boolean tag(byte[] b, int pos, String tag) {
        for (int i = 0; i < 4; i++) {
            if (b[pos + i] != tag.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    static int le16(byte[] b, int pos) {
        // Masking with 0xff stops sign extension, so bytes such as 0x80 read as 128 rather than
        // -128.
        return (b[pos] & 0xff) | (b[pos + 1] & 0xff) << 8;
    }

    static int le32(byte[] b, int pos) {
        return le16(b, pos) | le16(b, pos + 2) << 16;
    }
}
