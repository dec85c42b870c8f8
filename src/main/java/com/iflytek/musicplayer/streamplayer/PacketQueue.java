package com.iflytek.musicplayer.streamplayer;

import java.util.LinkedList;

/**
 * Thread-safe FIFO of AudioPackets shared by the source, decode and play threads. size() counts
 * packets, getBufferedBytes() bytes. With a maximum size set, offer refuses packets when full.
 */
public class PacketQueue {
    private final LinkedList<AudioPacket> packets = new LinkedList<AudioPacket>();
    private int maxSize = 0;
    private int bufferedBytes = 0;
    private int sequence = 0;
    private long streamBytes = 0;

    public synchronized void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public synchronized boolean offer(AudioPacket packet) {
        if (packet == null || isFull()) {
            return false;
        }
        packet.setOrder(++sequence);
        packet.setTimestamp(streamBytes);
        streamBytes += packet.getLength();
        bufferedBytes += packet.getLength();
        packets.addLast(packet);
        return true;
    }

    public synchronized AudioPacket poll() {
        AudioPacket packet = packets.pollFirst();
        if (packet != null) {
            bufferedBytes -= packet.getLength();
        }
        return packet;
    }

    public synchronized int size() {
        return packets.size();
    }

    public synchronized boolean isEmpty() {
        return packets.isEmpty();
    }

    public synchronized boolean isFull() {
        return maxSize > 0 && packets.size() >= maxSize;
    }

    public synchronized void clear() {
        packets.clear();
        bufferedBytes = 0;
    }

    public synchronized int getBufferedBytes() {
        return bufferedBytes;
    }

    /** Stream offset of the head packet, or -1 when the queue is empty. */
    public synchronized long getHeadTimestamp() {
        AudioPacket head = packets.peekFirst();
        return head == null ? -1 : head.getTimestamp();
    }

    /** All buffered bytes from the head on, without taking them. */
    public synchronized byte[] peekHeader() {
        byte[] out = new byte[bufferedBytes];
        int pos = 0;
        for (AudioPacket packet : packets) {
            System.arraycopy(packet.getData(), 0, out, pos, packet.getLength());
            pos += packet.getLength();
        }
        return out;
    }

    /** Drops count bytes from the head; a packet cut in two keeps its tail. Returns bytes dropped. */
    public synchronized long skip(long count) {
        long skipped = 0;
        while (skipped < count && !packets.isEmpty()) {
            AudioPacket head = packets.pollFirst();
            bufferedBytes -= head.getLength();
            long left = count - skipped;
            if (head.getLength() <= left) {
                skipped += head.getLength();
            } else {
                byte[] tail = new byte[head.getLength() - (int) left];
                System.arraycopy(head.getData(), (int) left, tail, 0, tail.length);
                AudioPacket rest = new AudioPacket(tail, tail.length);
                rest.setOrder(head.getOrder());
                rest.setTimestamp(head.getTimestamp() + left);
                packets.addFirst(rest);
                bufferedBytes += rest.getLength();
                skipped = count;
            }
        }
        return skipped;
    }
}
