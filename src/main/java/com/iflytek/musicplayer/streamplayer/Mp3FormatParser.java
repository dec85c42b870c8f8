/*
 * Finds the first MPEG Layer III frame header after any ID3v2 tag and takes the sample rate and
 * bit rate from it. calcDuration reuses that bit rate, so it gives 0 until parseHeader has
 * succeeded.
 */
package com.iflytek.musicplayer.streamplayer;

import android.media.AudioFormat;

import com.iflytek.codec.AudioParam;

import java.io.IOException;

/**
 * Parses the head of an MP3 stream: skips an ID3v2 tag and reads the first frame header. The MP3
 * decoder puts out 16-bit stereo PCM at the stream's sample rate.
 */
public class Mp3FormatParser implements FormatParser {
    /**
     * Rows by version index, columns by rate index; row 1 is the reserved version.
     */
    private static final int[][] SAMPLE_RATES = {
            {11025, 12000, 8000}, {0, 0, 0}, {22050, 24000, 16000}, {44100, 48000, 32000}};
    private static final int[] BITRATES_V1_L3 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] BITRATES_V2_L3 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

    private AudioParam param;
    private int bitrate;

    @Override
    public boolean isReady() {
        return param != null;
    }

    @Override
    public AudioParam parseHeader(byte[] header) throws IOException {
        int pos = 0;
        if (header.length >= 10 && header[0] == 'I' && header[1] == 'D' && header[2] == '3') {
            // The ID3v2 size is four 7-bit bytes after a 10-byte header: size bytes 0,0,2,1 give
            // 257, so the search starts at 267, and the result is null until that many bytes are
            // buffered.
            pos = 10 + ((header[6] & 0x7f) << 21 | (header[7] & 0x7f) << 14 | (header[8] & 0x7f) << 7 | (header[9] & 0x7f));
        }
        int tag = pos;
        for (; pos + 4 <= header.length; pos++) {
            if ((header[pos] & 0xff) != 0xff || (header[pos + 1] & 0xe0) != 0xe0) {
                continue;
            }
            int version = (header[pos + 1] >> 3) & 3;
            int layer = (header[pos + 1] >> 1) & 3;
            int bitrateIndex = (header[pos + 2] >> 4) & 15;
            int rateIndex = (header[pos + 2] >> 2) & 3;
            // Skips sync matches with a reserved version, a layer other than III, bit rate index 0
            // or 15, or rate index 3.
            if (version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                continue;
            }
            // Bytes 0xFF 0xFB 0x90 give version 3, 128 kbps at 44100 Hz.
            bitrate = (version == 3 ? BITRATES_V1_L3 : BITRATES_V2_L3)[bitrateIndex] * 1000;
            param = new AudioParam(SAMPLE_RATES[version][rateIndex], 16, AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, tag);
            return param;
        }
        return null;
    }

    /** From the first frame's bit rate, so exact for constant bit rate streams. */
    @Override
    public int calcDuration(AudioParam param, long fileLength) {
        if (fileLength <= 0 || bitrate <= 0) {
            return 0;
        }
        // Bytes after the tag times 8000 over bits per second: 1,600,000 bytes at 128,000 bps give
        // 100,000 ms.
        return (int) ((fileLength - param.getFileHeaderLength()) * 8000L / bitrate);
    }
}
