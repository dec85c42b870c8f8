package com.iflytek.common.util;

import android.os.Build;

import java.util.UUID;

/**
 * 设备标识与随机标识。
 */
public class DeviceUtils {

    /**
     * A fresh random id: 32 lower-case hex digits (used for salts, keys, transaction ids).
     */
    public static String generateId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * A fresh file name: the time in ms and a random part, e.g. "1734345600000_3f2a9c1b".
     */
    public static String generateName() {
        return System.currentTimeMillis() + "_" + generateId().substring(0, 8);
    }

    /**
     * A random id for one temporary file.
     */
    public static String getUniqueId() {
        return generateId();
    }

    /**
     * This device's id: the MD5 (32 hex digits) of its build fingerprint, board, brand, model and
     * serial, so it stays the same across runs.
     */
    public static String getDeviceId() {
        return HashUtil.md5(Build.FINGERPRINT + "|" + Build.BOARD + "|" + Build.BRAND + "|"
                + Build.MODEL + "|" + getSn());
    }

    public static String getId() {
        return getDeviceId();
    }

    /**
     * The hardware serial number as the platform reports it ("unknown" when hidden).
     */
    @SuppressWarnings("deprecation")
    public static String getSn() {
        return Build.SERIAL;
    }
}
