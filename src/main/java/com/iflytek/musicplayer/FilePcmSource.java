/*
 * Supplies raw PCM bytes from a local file and reports TypePCM, the type PcmPlayer accepts. open
 * records the path, measures the file and opens it read-only. read and seek call ensureOpen first,
 * so a file closed by close is reopened lazily from the stored path. The format is not read from
 * the file: callers set the sample rate, channels and bits per sample, which stay -1 until set.
 */
package com.iflytek.musicplayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FilePcmSource extends PcmSource {

    private PcmSource.PcmFormat format = new PcmSource.PcmFormat();
    
    /**
     * 文件长度
     */
    private int length = 0;
    
    /**
     * 播放流
     */
    private RandomAccessFile file;
    
    /**
     * Guards lazy opening: it is false after close or a failed open, so the next read or seek
     * reopens filePath.
     */
    private boolean opened = false;
    
    /**
     * 是否已设置文件，可定位
     */
    private boolean fileSet;
    
    /**
     * 文件路径
     */
    private String filePath = null;
    
    /**
     * 源路径
     */
    private String sourcePath = null;
    
    /**
     * 打开文件流
     * 
     * @throws FileNotFoundException
     */
    private synchronized void ensureOpen() throws FileNotFoundException {
        if (!opened) {
            if(filePath != null){
                File f = new File(filePath);
                // The length is measured again on every reopen, replacing the -1 that close
                // leaves.
                length = (int)f.length();
                file = new RandomAccessFile(f,"r");
            }
            opened = true;
        }
    }
    
    public void setSourcePath(String path){
        sourcePath = path;
    }
    
    public String getSourcePath(){
        return sourcePath;
    }

    @Override
    public PlayerType getPlayerType() {
        return PlayerType.TypePCM;
    }

    public void setSampleRate(int sampleRate){
        format.sampleRate = sampleRate;
    }
    
    public void setChannels(int channels){
        format.channels = channels;
    }
    
    public void setBitsPerSample(int bitsPerSample){
        format.bitsPerSample = bitsPerSample;
    }
    
    @Override
    public PcmFormat getFormat() {
        return format;
    }

    public void open(String inputPath) {
        
        try {
            // 先关闭之前打开的流
            close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        
        // The source counts as seekable from the first open call on, even if the file could not be
        // opened; close does not clear this.
        fileSet = true;
        
        try {
            filePath = inputPath;
            // opened is set only after the file is opened, so ensureOpen retries a missing
            // file. The exception is only logged.
            File inputFile = new File(inputPath);
            length = (int)inputFile.length();
            file = new RandomAccessFile(inputFile, "r");
            opened = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() throws IOException {
        synchronized (this) {
            opened = false;
            if (file != null) {
                file.close();
            }
        }
        // -1 marks a closed source until ensureOpen or open measures the file again.
        length = -1;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        try {
            ensureOpen();
            // Returns RandomAccessFile's byte count. It returns -1 at end of file or after an
            // IOException, which is only printed.
            return file.read(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return -1;
    }

    @Override
    public void seek(long newPos) {
        try {
            ensureOpen();
            // newPos is a byte offset from the file start; PcmPlayer converts milliseconds to
            // bytes before calling.
            file.seek(newPos);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isSeekable() {
        return fileSet;
    }

    /**
     * 获取Item类型
     */
    @Override
    public PlayableItemType getType() {
        
        return PlayableItemType.Type_PCM;
    }

    /**
     * 比较两个播放项的源路径是否一致
     */
    @Override
    protected boolean matchesContent(PlayableItem item) {
        // Precondition: item is a FilePcmSource. Matching uses sourcePath, not the file opened for
        // reading, and a null sourcePath on this side never matches.
        FilePcmSource item1 = (FilePcmSource)item;
        return this.sourcePath != null && this.sourcePath.equals(item1.getSourcePath());
    }

    @Override
    public String getUrl() {

        // There is no URL; the data is reached through read on the opened file.
        return null;
    }

    @Override
    public int getDataLength() {
        return length;
    }
    
}
