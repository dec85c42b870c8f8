/*
 * Returns false for a null path. It returns true when the file did not exist or was deleted, and
 * false when deletion failed.
 */
package com.iflytek.uvoice.utils;

import java.io.File;

/**
 * Audio cache files.
 */
public class AudioFileUtil {

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File f = new File(path);
        return !f.exists() || f.delete();
    }
}
