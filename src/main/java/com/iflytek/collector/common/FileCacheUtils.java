/*
 * Manages numbered log cache files in per-id directories under the app files directory, plus a
 * small SharedPreferences store. nextCacheFilePath picks the current file, writeFile writes to a
 * path, and writeToNextFile moves on to the next number. readJsonArray and readTextFile load a
 * file, and isSendable compares its size with the send threshold. File names are integers with the
 * largest being current, and the gap between largest and smallest is capped by
 * CollectorSettings.maxCacheFileCount by deleting the oldest file.
 */
package com.iflytek.collector.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.iflytek.collector.common.config.CollectorSettings;
import com.iflytek.collector.common.util.CommonUtils;
import com.iflytek.collector.common.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 文件缓存存储、读取等操作
 */

public class FileCacheUtils {

    public static SharedPreferences getStatePreferences(Context context) {
        return context.getSharedPreferences("iflytek_collect_state", Context.MODE_PRIVATE);
    }

    /**
     * Returns the path of the highest-numbered file so writes continue there. A new directory
     * starts at 1, and an existing directory without numbered files also gives 1.
     */
    public static String nextCacheFilePath(Context context, String actionsId) {
        String cacheDir = context.getFilesDir() + "/" + actionsId;

        File dir = new File(cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
            return cacheDir + "/1";
        }

        int maxIndex = 1;
        // minIndex starts at Integer.MAX_VALUE so the first numeric name replaces it; with no
        // numeric files, 1 minus MAX_VALUE is negative and never over the limit.
        int minIndex = Integer.MAX_VALUE;
        File oldestFile = null;
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                if (f.isFile()) {
                    try {
                        // Names that are not integers throw here and are skipped, playing no part
                        // in the minimum or maximum.
                        int index = Integer.valueOf(f.getName());
                        if (index > maxIndex) {
                            maxIndex = index;
                        }

                        if (minIndex > index) {
                            minIndex = index;
                            oldestFile = f;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Example with a limit of 8: files 3 to 10 differ by 7 and all stay; files 2 to 10 differ
        // by 8, so file 2 is deleted, and 10 is still returned.
        if (isOverLimit(minIndex, maxIndex) && oldestFile != null && oldestFile.exists()) {
            Logger.info("Collector", "available size is too small, delete oldest cache file");
            oldestFile.delete();
        }

        return cacheDir + "/" + maxIndex;
    }

    private static boolean isOverLimit(int minIndex, int maxIndex) {
        return maxIndex - minIndex >= CollectorSettings.maxCacheFileCount;
    }

    /**
     * 读取本地缓存的规范日志（JsonArray格式）
     */
    public static synchronized JSONArray readJsonArray(String filePath) {
        JSONArray reportArray = null;
        try {
            String data = readTextFile(filePath);

            // The first character is dropped and the rest wrapped in brackets, so text such as
            // ",{...},{...}" becomes "[{...},{...}]" before parsing.
            if (!TextUtils.isEmpty(data) && data.length() > 1) {
                data = "[" + data.substring(1) + "]";
                reportArray = new JSONArray(data);

                // An empty array becomes null, as does a missing, empty or one-character file.
                if (reportArray.length() == 0) {
                    reportArray = null;
                }
            }
        } catch (JSONException e) {
            // A file that fails to parse is deleted so it is not read again; other errors keep the
            // file and return null.
            deleteFile(filePath);
            Logger.error("Collector", "parse json string error, delete cache", e);
        } catch (Throwable e) {
            //异常捕获，防止崩溃，此处不打印日志
        }

        return reportArray;
    }

    /**
     * 根据文件大小来判断是否该发送文件，当日志文件大小超过一定阈值则发送
     */
    public static boolean isSendable(String fileName) {
        return isSendable(new File(fileName));
    }

    /**
     * 根据文件大小来判断是否该发送文件，当日志文件大小超过一定阈值则发送
     * */
    public static boolean isSendable(File file) {
        // Uses >= while CollectorManager.sendFile uploads on the scan thread only above the
        // threshold.
        return file.exists() && file.isFile() && file.length() >= CollectorSettings.sendThresholdSize;
    }


    /**
     * 读取文本文件
     *
     * @return 返回代表本地缓存的JSON字符串；如果本地没有缓存，返回null
     */
    public static String readTextFile(String fileName) {
        return readTextFile(new File(fileName));
    }

    /**
     * 读取文本文件
     *
     * @return 返回代表本地缓存的JSON字符串；如果本地没有缓存，返回null
     */
    public static String readTextFile(File file) {
        // Returns null for a missing path or a directory; otherwise reads with the platform
        // default charset in 1024-character chunks and returns null on any read error.
        if (!file.exists() || !file.isFile()) {
            return null;
        }

        String result = null;

        FileInputStream in = null;
        InputStreamReader inputStreamReader = null;
        StringWriter out = null;
        try {
            in = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(in);

            char[] cbuf = new char[1024];
            out = new StringWriter();
            int len = 0;
            while (-1 != (len = inputStreamReader.read(cbuf))) {
                out.write(cbuf, 0, len);
            }

            result = out.toString();
        } catch (FileNotFoundException e) {
            Logger.debug("Collector", "no cache file");
        } catch (Throwable e) {
            Logger.error("Collector", "read from local file error. ", e);
        } finally {
            CommonUtils.closeQuietly(in);
            CommonUtils.closeQuietly(inputStreamReader);
            CommonUtils.closeQuietly(out);
        }

        return result;
    }

    public static void deleteFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            file.delete();
        }
    }

    /**
     * apply updates memory immediately and writes to disk asynchronously.
     */
    public static void putLongPref(Context context, String key, Long value) {
        SharedPreferences sp = getStatePreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.apply();
    }


    /**
     * Parses the last path segment as the index and writes to the next number, replacing any file
     * there, e.g. .../salog/7 gives .../salog/8; a non-numeric last segment throws
     * NumberFormatException.
     */
    public static String writeToNextFile(String fileName, String data) {
        String name[] = fileName.split("/");
        int index = Integer.valueOf(name[name.length - 1]);
        String nextPath = fileName.substring(0, fileName.lastIndexOf("/") + 1) + (index + 1);
        FileCacheUtils.writeFile(nextPath, data, false);
        return nextPath;
    }

    /**
     * 将数据写到文件
     *
     * @param fileName 文件名
     * @param data     数据
     * @param isAppend 是否是追加写入
     */
    public static void writeFile(String fileName, String data, boolean isAppend) {
        File file = new File(fileName);

        // Missing parent directories are created first. An IOException is printed and swallowed,
        // so callers get no failure signal.
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }

        FileWriter writer = null;
        try {
            writer = new FileWriter(file, isAppend);
            writer.write(data);
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CommonUtils.closeQuietly(writer);
        }
    }

    /**
     * 列表文件
     *
     * @param directory 文件路径
     * @return 文件列表
     */
    public static File[] listDirectoryFiles(File directory) {
        // Returns null, not an empty array, when the path is not a directory, and listFiles can
        // itself give null, so callers check for both null and empty.
        File[] files = null;
        if (directory.exists() && directory.isDirectory()) {
            files = directory.listFiles();
        }
        return files;
    }


}
