package com.iflytek.uvoice.helper;

import android.content.Context;

import com.iflytek.common.util.HashUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A named folder of serialized objects, one file per key. Each file holds the time it expires
 * (0 = never) and the object; an expired entry reads as null and is deleted.
 */
public class FileCache {
    private final File dir;

    private FileCache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    /** A cache in the app's cache folder (the system may clear it). */
    public static FileCache create(Context context, String name) {
        return new FileCache(new File(context.getCacheDir(), name));
    }

    /** A cache in the app's files folder, kept until the app removes it. */
    public static FileCache open(Context context, String name) {
        return new FileCache(new File(context.getFilesDir(), name));
    }

    private File fileOf(String key) {
        return new File(dir, HashUtil.md5(key));
    }

    /**
     * Writes the value; expires is in seconds, a value below 1 means it never expires. The file is
     * written aside and renamed, so a reader sees the old or the new entry, never half of one.
     */
    public boolean put(String key, Serializable value, int expires) {
        if (key == null || value == null) {
            return false;
        }
        long until = expires > 0 ? System.currentTimeMillis() + expires * 1000L : 0L;
        File file = fileOf(key);
        File tmp = new File(dir, file.getName() + "." + Thread.currentThread().getId() + ".tmp");
        dir.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
            out.writeLong(until);
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
            tmp.delete();
            return false;
        }
        return tmp.renameTo(file);
    }

    public Object get(String key) {
        return readObject(key);
    }

    public Object readObject(String key) {
        if (key == null) {
            return null;
        }
        File file = fileOf(key);
        if (!file.isFile()) {
            return null;
        }
        long until;
        Object value;
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            until = in.readLong();
            value = in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (until > 0 && until < System.currentTimeMillis()) {
            file.delete();
            return null;
        }
        return value;
    }

    public void remove(String key) {
        if (key != null) {
            fileOf(key).delete();
        }
    }

    public void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
