/*
 * Static helpers for deleting a file by path and for reading and writing byte buffers on file
 * streams.
 */
package com.iflytek.audioprocessor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具类
 * */
public class FileUtils {
    public static final void deleteFile(String name) {
        if (name != null) {
            File file = new File(name);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public static final void writeBytes(FileOutputStream os, byte[] buffer, int bufferLen) throws IOException {
        // A zero or negative length, such as an encoder error code, writes nothing; a length
        // larger than the buffer is cut to the buffer size.
        if (bufferLen <= 0) {
            return;
        }
        os.write(buffer, 0, bufferLen > buffer.length ? buffer.length : bufferLen);
    }

    public static final int readBytes(FileInputStream is, byte[] buffer) throws IOException {
        // Returns the count of bytes read, or -1 at end of stream, which ends the caller's read
        // loop.
        return is.read(buffer);
    }

}
