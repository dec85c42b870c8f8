package com.iflytek.musicplayer.streamplayer;

import com.iflytek.codec.BaseAudioDecoder;

/**
 * Frame decoder for WAV: drops the RIFF header at the start of the stream and passes the 16-bit
 * PCM after it through unchanged.
 */
public class WavDecoder extends BaseAudioDecoder {
    private static final int BLOCK = 4096;
    private final byte[] head = new byte[BLOCK];
    private int headLength = 0;
    private boolean inData = false;
    private long decoded = 0;

    @Override
    public int seekTo(int milliSec) {
        return 0;
    }

    @Override
    public long getDecodeProgress() {
        return decoded;
    }

    /**
     * Until the header's "data" chunk is found the input is gathered; from then on it is copied
     * out. Returns the bytes written to output.
     */
    @Override
    public int decodeFrame(byte[] input, int inputLen, byte[] output, boolean isFlush) {
        if (inData) {
            System.arraycopy(input, 0, output, 0, inputLen);
            decoded += inputLen;
            return inputLen;
        }
        int take = Math.min(inputLen, head.length - headLength);
        System.arraycopy(input, 0, head, headLength, take);
        headLength += take;
        int start = dataStart();
        if (start < 0) {
            return 0;
        }
        inData = true;
        int fromHead = headLength - start;
        System.arraycopy(head, start, output, 0, fromHead);
        System.arraycopy(input, take, output, fromHead, inputLen - take);
        decoded += fromHead + inputLen - take;
        return fromHead + inputLen - take;
    }

    /** Offset of the PCM after the header in head, or -1 while the header is incomplete. */
    private int dataStart() {
        int pos = 12;
        while (pos + 8 <= headLength) {
            int size = WavFormatParser.le32(head, pos + 4);
            if (head[pos] == 'd' && head[pos + 1] == 'a' && head[pos + 2] == 't' && head[pos + 3] == 'a') {
                return pos + 8;
            }
            pos += 8 + size + (size & 1);
        }
        return headLength == head.length ? headLength : -1;
    }

    @Override
    public int getBufferSize() {
        return BLOCK;
    }

    /** PCM passes through, so a block never grows; the header's bytes may come out later. */
    public int getOutputBufferSize(int blockSize) {
        return blockSize + BLOCK;
    }

    @Override
    public void release() {
    }
}
