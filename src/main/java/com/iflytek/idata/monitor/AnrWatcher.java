/*
 * Detects application-not-responding states on a dedicated background looper and reports one
 * combined message with every thread's stack. BlockMonitor calls startMonitor after a slow frame
 * and stopMonitor on each frame, so the delayed check runs only when no frame follows within
 * blockTimeMs. The check polls the system's process error list for this process, builds a text
 * report and hands it to CollectorEngine.trackLog under the "block" tag. The volatile state field
 * (0 idle, 1 posted, 2 running) keeps start and stop from posting twice or cancelling a check that
 * has already begun.
 */
package com.iflytek.idata.monitor;

import android.app.ActivityManager;
import android.app.ActivityManager.ProcessErrorStateInfo;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import com.iflytek.idata.CollectorEngine;
import com.iflytek.idata.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnrWatcher {
    private HandlerThread thread;
    private Handler handler;
    private static AnrWatcher instance;
    /**
     * Written from the caller's thread and from the looper thread, hence volatile; only
     * startMonitor moves 0 to 1, and the runnable always leaves it at 0.
     */
    private volatile int state;
    private Context context;
    /**
     * Set after the first successful report and never cleared in this class, so each instance
     * reports at most one block and later checks return at once.
     */
    private boolean inBlock;
    /**
     * Static, so a value set through any instance applies to every later startMonitor; defaults to
     * five seconds.
     */
    private static long blockTimeMs = 5 * 1000L;

    private AnrWatcher(Context context) {
        thread = new HandlerThread("log");
        this.context = context;
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void setBlockTime(long time) {
        // Accepts 5000 to 20000 ms inclusive; anything outside is logged and the previous value
        // stays, e.g. 3000 is ignored while 20000 is kept.
        if (time < 5 * 1000L || time > 20 * 1000L) {
            Logger.d("Collector", "block time is invalid");
            return;
        }
        blockTimeMs = time;
    }

    private ProcessErrorStateInfo findAnrInfo() {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final int pid = Process.myPid();
        final long maxWait = 10 * 1000;
        final long checkStandard = 500;
        // 10000 / 500 gives 20 polls, so this blocks the looper thread for up to about ten seconds
        // while the system records the error state.
        int maxCount = (int) (maxWait / checkStandard);
        for (int i = 0; i < maxCount; i++) {
            List<ProcessErrorStateInfo> result = am.getProcessesInErrorState();
            if (result != null && result.size() > 0) {
                for (ProcessErrorStateInfo tmp : result) {
                    // Only an entry for this process in the not-responding condition counts; other
                    // conditions and other processes are skipped.
                    if (pid == tmp.pid && tmp.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                        return tmp;
                    }
                }
            }
            SystemClock.sleep(checkStandard);
        }
        return null;
    }

    public static AnrWatcher getInstance(Context context) {
        if (instance == null) {
            instance = new AnrWatcher(context);
        }
        return instance;
    }

    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            // Marked running before any work, so a stopMonitor arriving meanwhile sees 2 and
            // leaves the check alone.
            state = 2;
            try {
                if (inBlock) {
                    Logger.d("Collector", "already in block status");
                    state = 0;
                    return;
                }
                ProcessErrorStateInfo anrInfo = findAnrInfo();
                if (anrInfo != null) {
                    StringBuilder sb = new StringBuilder();
                    // The system's long message is used as is when it has text; otherwise a header
                    // is assembled from package name, tag and short message.
                    if (anrInfo.longMsg != null && anrInfo.longMsg.trim().length() != 0) {
                        sb.append(anrInfo.longMsg + "\n");
                    } else {
                        Context context = CollectorEngine.getInstance().getAppContext();
                        if (null != context) {
                            sb.append("ANR in ").append(context.getPackageName()).append("(").append(anrInfo.tag == null ? "unknown" : anrInfo.tag).append(")").append('\n');
                        }
                        if (!TextUtils.isEmpty(anrInfo.shortMsg)) {
                            sb.append("Cause: " + anrInfo.shortMsg);
                            sb.append("pid: " + anrInfo.pid + "\n");
                            sb.append("uid:" + anrInfo.uid + "\n");
                        }
                    }
                    // Each thread's stack is capped near 1000 characters to keep the logged
                    // message bounded.
                    Map<String, String> map = getAllThreadStacks(1000);

                    if (map != null && map.size() > 0) {
                        for (String key : map.keySet()) {
                            String tmp = map.get(key);
                            if (!TextUtils.isEmpty(tmp)) {
                                sb.append(key + "\n" + tmp + "\n");
                            }
                        }
                    }
                    CollectorEngine.getInstance().trackLog("block", null, sb.toString());
                    inBlock = true;
                }
            } catch (Throwable e) {
                Logger.d("Collector", "check anr error" + e);
            }
            // Reached even after a caught failure, so the watcher can be started again.
            state = 0;
        }
    };

    void startMonitor() {
        try {
            if (state == 0) {
                // Posted to the background thread's handler, so the check runs off the thread
                // being watched.
                handler.postDelayed(checkRunnable, blockTimeMs);
                state = 1;
            }
        } catch (Throwable e) {
            Logger.c("Collector", "start monitor error " + e);
        }
    }

    void stopMonitor() {
        try {
            // Only a pending check is removed; once state is 2 the running check finishes on its
            // own.
            if (state == 1) {
                handler.removeCallbacks(checkRunnable);
                state = 0;
            }
        } catch (Throwable e) {
            Logger.c("Collector", "remove monitor error " + e);
        }
    }

    private static Map<String, String> getAllThreadStacks(int sizeLimit) {
        // 获取所有线程的堆栈
        Map<String, String> map = new HashMap<String, String>(12);
        Map<Thread, StackTraceElement[]> stackMap = Thread.getAllStackTraces();
        if (stackMap.size() == 0) {
            return null;
        }
        long curThreadId = Thread.currentThread().getId();
        StringBuilder stringBuilder = new StringBuilder();

        // 获取线程信息
        for (Map.Entry<Thread, StackTraceElement[]> entry : stackMap.entrySet()) {
            stringBuilder.setLength(0);
            if (entry.getValue() != null && entry.getValue().length != 0) {
                // 组装线程信息
                StackTraceElement[] stackTrace = entry.getValue();
                if (null != stackTrace) {
                    for (StackTraceElement stackTraceItem : stackTrace) {
                        // The length test comes before each frame is appended, so a stack can
                        // exceed sizeLimit by one frame plus the note; a sizeLimit of zero or less
                        // disables the cap.
                        if (sizeLimit > 0 && stringBuilder.length() >= sizeLimit) {
                            stringBuilder.append("\n[Stack over limit size :"
                                    + sizeLimit + " , has been cutted !]");
                            break;
                        }
                        stringBuilder.append(stackTraceItem.toString());
                        stringBuilder.append("\n");
                    }
                }
                // Keys combine thread name and id, e.g. "main(1)", so threads sharing a name stay
                // distinct; threads with no frames get no entry.
                map.put(entry.getKey().getName() + "(" + entry.getKey().getId()
                        + ")", stringBuilder.toString());
            }
        }
        return map;
    }
}
