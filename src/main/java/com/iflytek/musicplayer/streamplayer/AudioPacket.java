package com.iflytek.musicplayer.streamplayer;

/**
 * One block of audio bytes in a PacketQueue: raw source bytes before decoding, PCM after. The
 * bytes are copied in, because producers reuse their buffers. Packets are pooled and reused for
 * blocks of the same length (see matches).
 */
public class AudioPacket {
    private final byte[] data;
    /** Sequence number given by the queue that took the packet; 0 until queued. */
    private int order;
    /** Byte offset of this packet in the stream of its queue. */
    private long timestamp;
    private long progress;

    public AudioPacket(byte[] data, int size) {
        this.data = new byte[size];
        System.arraycopy(data, 0, this.data, 0, size);
    }

    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return data.length;
    }

    /**
     * A pooled packet can carry a new block when the lengths are equal; the block is then copied
     * in and true is returned.
     */
    public boolean matches(byte[] src, int size) {
        if (size != data.length) {
            return false;
        }
        System.arraycopy(src, 0, data, 0, size);
        order = 0;
        return true;
    }

    public int getOrder() {
        return order;
    }

    void setOrder(int order) {
        this.order = order;
    }

    public long getTimestamp() {
        return timestamp;
    }

    void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }
}
