package com.iflytek.common.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 进程信息。
 */
public class ProcessUtil {

    /**
     * The pid of this app's process with the given name, -1 when it is not running.
     */
    public static int getPid(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.processName != null && info.processName.equals(processName)) {
                    return info.pid;
                }
            }
        }
        return -1;
    }
}
