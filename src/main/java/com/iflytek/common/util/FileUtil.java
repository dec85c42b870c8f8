package com.iflytek.common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具类。
 */
public class FileUtil {

    public static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean isFileExist(String path) {
        return isFileExists(path);
    }

    public static boolean isDirExists(String path) {
        return path != null && new File(path).isDirectory();
    }

    /**
     * Creates the parent directories of the file at path; true when the file is there.
     */
    public static boolean makeDirs(String path) {
        if (path == null) {
            return false;
        }
        File f = new File(path);
        File parent = f.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return f.exists();
    }

    public static long getFileLength(String path) {
        return path == null ? 0 : new File(path).length();
    }

    public static long getFileSize(String path) {
        return getFileLength(path);
    }

    /**
     * The last path segment: "/a/b/c.mp3" gives "c.mp3".
     */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        return new File(path).getName();
    }

    /**
     * Deletes a file, or a directory with everything in it. False when something is left.
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        return deleteRecursive(new File(path));
    }

    public static boolean delete(String path) {
        return deleteFile(path);
    }

    public static boolean removeFile(String path) {
        return deleteFile(path);
    }

    public static boolean deleteDir(String path) {
        return deleteFile(path);
    }

    public static boolean deleteDirectory(String path) {
        return deleteFile(path);
    }

    public static boolean deletePath(String path) {
        return deleteFile(path);
    }

    private static boolean deleteRecursive(File f) {
        if (!f.exists()) {
            return true;
        }
        if (f.isDirectory()) {
            File[] children = f.listFiles();
            if (children != null) {
                for (File c : children) {
                    deleteRecursive(c);
                }
            }
        }
        return f.delete();
    }

    /**
     * Copies src to dest, creating dest's directories; false when src is missing or the copy fails.
     */
    public static boolean copyFile(File src, File dest) {
        try {
            copyStream(src, dest);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void copyFile(String src, String dest) throws IOException {
        copyStream(new File(src), new File(dest));
    }

    /**
     * Copies src to dest. An existing dest is kept unless overwrite is set; with deleteSource the
     * source is removed after a good copy.
     */
    public static boolean copy(File src, File dest, boolean deleteSource, boolean overwrite) {
        if (src == null || dest == null || !src.isFile()) {
            return false;
        }
        if (dest.exists() && !overwrite) {
            return false;
        }
        boolean ok = copyFile(src, dest);
        if (ok && deleteSource) {
            src.delete();
        }
        return ok;
    }

    private static void copyStream(File src, File dest) throws IOException {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.flush();
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Moves file into dir under name (renaming, or copying across volumes); the new file, or null
     * when the move failed.
     */
    public static File moveFile(File file, String dir, String name) {
        if (file == null || dir == null || name == null || !file.exists()) {
            return null;
        }
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File dest = new File(dirFile, name);
        if (dest.getAbsoluteFile().equals(file.getAbsoluteFile())) {
            return dest;
        }
        if (dest.exists()) {
            dest.delete();
        }
        if (file.renameTo(dest)) {
            return dest;
        }
        if (copyFile(file, dest)) {
            file.delete();
            return dest;
        }
        return null;
    }

    public static void writeBytes(FileOutputStream out, byte[] data) {
        try {
            out.write(data);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean writeBytes(byte[] data, int offset, int len, String path, boolean append) {
        FileOutputStream out = null;
        try {
            makeDirs(path);
            out = new FileOutputStream(path, append);
            out.write(data, offset, len);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Media duration in ms as the platform's retriever reads it, 0 when unknown.
     */
    public static long getMediaLength(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return NumberUtils.parseLong(d, 0L);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static long getAudioDuration(Context context, String path) {
        return getMediaLength(context, path);
    }

    /**
     * Asks the media scanner to add the file, so galleries and players see it.
     */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    public static void notifyGallery(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    /**
     * Opens the file with an app for its type.
     */
    public static void openFile(Context context, File file) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileUriUtil.getUriForFile(context, file), type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
