package com.iflytek.common.localring.internal;

import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * Where a device's camera keeps its videos.
 */
public class DeviceModelCheck {

    /**
     * Xiaomi Mi 8 models ("MI 8", "MI 8 SE", ...).
     */
    public static boolean isMi8Series() {
        String model = Build.MODEL;
        return model != null && model.toUpperCase().startsWith("MI 8");
    }

    /**
     * The device's camera writes videos to Camera/Video on the storage root.
     */
    public static boolean isCameraVideoDevice() {
        return new File(Environment.getExternalStorageDirectory(), "Camera/Video").isDirectory();
    }

    /**
     * The device's camera writes videos to DCIM/Video on the storage root.
     */
    public static boolean isDcimVideoDevice() {
        return new File(Environment.getExternalStorageDirectory(), "DCIM/Video").isDirectory();
    }
}
