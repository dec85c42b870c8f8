/*
 * Installs a process-wide uncaught-exception handler, which install creates at most once per
 * process. On a crash it stores the formatted stack trace as a "crash" LogEntity through
 * CollectorStore.addError when crash reporting is enabled. It then saves the pause state with
 * PauseTask and passes the exception to the handler that was the default before, so that handler
 * still runs.
 */
package com.iflytek.idata.util;

import android.content.Context;

import com.iflytek.idata.CollectorStore;
import com.iflytek.idata.config.CollectorConfig;
import com.iflytek.idata.entity.LogEntity;
import com.iflytek.idata.task.PauseTask;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Lets install skip the constructor after the first call.
     */
    private static CrashHandler instance;
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler(Context context) {
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            // The previous default is captured before being replaced, so crashes can be passed
            // along to it.
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
            // The application context is used, so the stored crash does not depend on an
            // activity's lifetime.
            this.context = context.getApplicationContext();
        }
    }

    public static void install(Context context) {
        if (instance == null)
            instance = new CrashHandler(context);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Only the crash record depends on this flag; saving the pause state and passing the
        // exception on happen either way.
        if (CollectorConfig.enableCrashReport) {
            String errMsg = formatStackTrace(throwable);
            LogEntity model = new LogEntity();
            model.stackTrace = DeviceUtil.formatText(errMsg);
            model.type = "crash";
            CollectorStore.addError(context, model);
        }
        // Saved before the previous handler runs, because that handler may end the process.
        new PauseTask(context).savePause();
        // When there was no previous handler, this returns and the crashing thread ends.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

    private String formatStackTrace(Throwable e) {
        // Returns null for a null throwable, and also returns null if printing the trace fails.
        if (e == null) return null;
        String errMsg = null;
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            // Closing flushes the PrintWriter, so the StringWriter holds the full trace before it
            // is read.
            pw.close();
            errMsg = sw.toString();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return errMsg;
    }
}
