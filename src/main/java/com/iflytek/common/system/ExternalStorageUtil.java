/*
 * Reports free bytes on the primary external storage through StatFs. Storage counts as available
 * only when it is mounted and has any free space.
 */
package com.iflytek.common.system;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 外部存储工具类。
 */
public class ExternalStorageUtil {

    @SuppressWarnings("deprecation")
    public final static boolean isExternalStorageAvailable() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return getAvailableSpace() > 0 ? true : false;
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    public final static long getAvailableSpace() {
        File files = Environment.getExternalStorageDirectory();
        android.os.StatFs sf = new StatFs(files.getPath());
        long blockSize = sf.getBlockSize();
        long avaiBlocks = sf.getAvailableBlocks();
        // Free bytes are available blocks times block size, computed in long: 1,000 blocks of
        // 4,096 bytes give 4,096,000.
        long avaiSize = avaiBlocks * blockSize;

        return avaiSize;
    }

}
