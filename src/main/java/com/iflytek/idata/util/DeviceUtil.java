/*
 * Gathers device, app, process, network and location facts for the analytics layer, plus id and
 * text helpers. Most Android queries are wrapped so that a failure yields null, 0, false or "none"
 * instead of an exception. getForegroundState and getProcessName share one lookup of this process
 * in the running-process list.
 */
package com.iflytek.idata.util;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.os.StatFs;

import com.iflytek.idata.config.CollectorConfig;

import java.io.Closeable;
import java.util.List;
import java.util.UUID;

/**
 * Device, app and id helpers of the analytics layer.
 */
public class DeviceUtil {

    /**
     * The app id given to Collector.init through Options.setAppKey.
     */
    public static String getAppId(Context context) {
        return CollectorConfig.testUrl;
    }

    /**
     * A new random id (32 hex characters).
     */
    public static String generateId() {
        // randomUUID gives 36 characters including four dashes; removing the dashes leaves 32 hex
        // digits.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String generateSessionId() {
        // Session ids use the same random form, so they carry no time or device information.
        return generateId();
    }

    /**
     * Stack and message texts are stored trimmed; null stays null.
     */
    public static String formatText(String text) {
        return text == null ? null : text.trim();
    }

    public static String formatStackTrace(String log) {
        return formatText(log);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Close errors are swallowed so that cleanup never throws; a null argument is
                // ignored.
                closeable.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flag 0 asks for basic package data only. A failed lookup returns null, which the
            // version getters turn into a null name or a 0 code.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : info.versionName;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Free and total memory in bytes, "avail/total".
     */
    public static String getRamInfo(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            // getMemoryInfo fills info in place; a null service or any other failure returns null
            // instead of the string.
            am.getMemoryInfo(info);
            // For example, 1073741824 available of 4294967296 gives "1073741824/4294967296".
            return info.availMem + "/" + info.totalMem;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Free and total internal storage in bytes, "avail/total".
     */
    public static String getRomInfo(Context context) {
        try {
            // Measures the partition that holds the app's files directory, which is internal
            // storage.
            StatFs stat = new StatFs(context.getFilesDir().getPath());
            return stat.getAvailableBytes() + "/" + stat.getTotalBytes();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True when this process is the foreground one.
     */
    public static boolean getForegroundState(Context context) {
        ActivityManager.RunningAppProcessInfo info = getProcessInfo(context);
        // Only IMPORTANCE_FOREGROUND counts; any other importance, or no matching process, gives
        // false.
        return info != null
                && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    public static String getProcessName(Context context) {
        ActivityManager.RunningAppProcessInfo info = getProcessInfo(context);
        // Falls back to the package name when this process is not found in the list, which is also
        // the default name of an app's main process.
        return info == null ? context.getPackageName() : info.processName;
    }

    private static ActivityManager.RunningAppProcessInfo getProcessInfo(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // getRunningAppProcesses may return null; the lookup then finds nothing and returns
            // null.
            List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
            if (list != null) {
                // The entry for this process is found by matching its pid.
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : list) {
                    if (info.pid == pid) {
                        return info;
                    }
                }
            }
        } catch (Exception e) {
            // no process info
        }
        return null;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null service or any exception gives null, which both network helpers treat as no
            // network.
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Requires a connected state, not just an active network object.
        return info != null && info.isConnected();
    }

    /**
     * "wifi", "mobile", another type name in lower case, or "none".
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        // String.valueOf turns a null type name into "null"; any other type name comes out in
        // lower case.
        return String.valueOf(info.getTypeName()).toLowerCase();
    }

    /**
     * The last known location, only when the app holds a location permission; otherwise null.
     */
    public static Location getLastLocation(Context context) {
        // Either the fine or the coarse permission is enough; with neither, null is returned
        // before LocationManager is touched.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            // Only enabled providers are queried, and the newest fix by getTime wins; for example,
            // a network fix from a minute ago beats a GPS fix from an hour ago.
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            return best;
        } catch (Exception e) {
            return null;
        }
    }
}
