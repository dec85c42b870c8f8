/*
 * Abstract PCM data source that PcmPlayer reads. Subclasses supply the format, sequential reads,
 * byte-offset seeks, a total length in bytes and close. They may also override the starting
 * position, which defaults to 0.
 */
package com.iflytek.musicplayer;

import java.io.IOException;

public abstract class PcmSource extends PlayableItem {
    /**
     * PCM数据格式
     * 
     * 默认都为-1
     */
    public static class PcmFormat {
        /**
         * -1 marks a field not yet set; PcmPlayer's duration divides by bitsPerSample times
         * sampleRate, so both need real values before play.
         */
        public PcmFormat() {
            channels = -1;
            bitsPerSample = -1;
            sampleRate = -1;
        }
        public int sampleRate;
        public int channels;
        public int bitsPerSample;
    }
    
    /**
     * 读取信息到缓冲区
     * 
     * @param buffer
     * @return
     * @throws IOException
     */
    public abstract int read(byte[] buffer) throws IOException;

    /**
     * 在数据流中偏移到指定点
     * 
     * @param newPos
     */
    public abstract void seek(long newPos);

    /**
     * 数据流的开始偏移
     * 
     * 默认是 0
     * 
     * @return
     */
    public int getStartPosition() {
        // PcmPlayer copies this into its millisecond position counter but does not seek the source
        // to it.
        return 0;
    }

    /**
     * 获取PCM数据格式
     * 
     * @return
     */
    public abstract PcmFormat getFormat();

    /**
     * 关闭流
     * 
     * @throws IOException
     */
    @Override
    public abstract void close() throws IOException;

    /**
     * 数据长度
     * 
     * @return
     */
    public abstract int getDataLength();

}
