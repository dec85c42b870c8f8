package com.iflytek.common.util.log;

import android.content.Context;
import android.os.Build;

import com.iflytek.common.system.StorageDirs;
import com.iflytek.common.util.TimeUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes a crash's stack trace to a file in the log dir: name + suffix + "_" + time + ".log",
 * headed by the app version and the device.
 */
public class CrashLogger {

    private final Context context;
    private final String name;
    private final String suffix;

    public CrashLogger(Context context, String name, String suffix) {
        this.context = context;
        this.name = name;
        this.suffix = suffix == null ? "" : suffix;
    }

    /**
     * The file written, or null when it could not be written.
     */
    public File report(Throwable ex) {
        File file = new File(StorageDirs.getInstance().getLogDir(), name + suffix + "_" + TimeUtil.now() + ".log");
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(new FileWriter(file, true));
            String version = "";
            if (context != null) {
                try {
                    version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (Exception ignored) {
                }
            }
            pw.println("time=" + TimeUtil.currentTime());
            pw.println("version=" + version);
            pw.println("device=" + Build.MANUFACTURER + " " + Build.MODEL + " android " + Build.VERSION.RELEASE);
            ex.printStackTrace(pw);
            pw.flush();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }
}
