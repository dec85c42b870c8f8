/*
 * Singleton that runs collector work on one background HandlerThread. start creates the thread and
 * its SessionHandler, and the tracking methods post tasks to that handler, so events, page timing,
 * logs and uploads run in posting order off the caller's thread. start must run before those
 * methods, since they dereference handler. On the handler thread start first loads saved config,
 * initializes the common config and may queue a system-config check; when debugMode is set, a
 * session check repeats every two minutes.
 */
package com.iflytek.idata;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.iflytek.idata.config.CollectorConfig;
import com.iflytek.idata.config.EventKeys;
import com.iflytek.idata.entity.EventEntity;
import com.iflytek.idata.entity.LogEntity;
import com.iflytek.idata.task.EventTask;
import com.iflytek.idata.task.OnlineParamsTask;
import com.iflytek.idata.task.PauseTask;
import com.iflytek.idata.task.ResumeTask;
import com.iflytek.idata.task.SendTask;
import com.iflytek.idata.task.SysConfigTask;
import com.iflytek.idata.task.UploadTask;
import com.iflytek.idata.util.DeviceUtil;
import com.iflytek.idata.util.Logger;

import java.util.Stack;

public class CollectorEngine {

    private static volatile CollectorEngine instance;
    private Handler handler;

    private Context appContext;

    private HandlerThread handlerThread;

    /**
     * Page entries are pushed and popped only inside posted tasks; being a stack, nested pages
     * must end in reverse order, so start A, start B, end A is rejected because B is on top.
     */
    public Stack<EventEntity> pageStack = new Stack<EventEntity>();

    private CollectorEngine() {
    }

    void start(Context context) {
        this.appContext = context.getApplicationContext();

        handlerThread = new HandlerThread("iFlyCollector");
        handlerThread.start();
        handler = new SessionHandler(appContext, handlerThread.getLooper());
        // Posted first, so the loaded config is in place before any task posted later runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadConfig();
                com.iflytek.collector.common.CollectorConfig.setExtraParams(CollectorConfig.headerParams);
                com.iflytek.collector.common.CollectorConfig.init(appContext);
                checkSystemConfig();
            }
        });

        // debugMode comes from Options.reportAsync; the first session check fires after 120000 ms
        // and checkSession re-arms it.
        if (CollectorConfig.debugMode) {
            Message message = handler.obtainMessage(1);
            handler.sendMessageDelayed(message, 120000L);
        }

    }

    private void loadConfig() {
        Logger.info("Collector", "init config");
        SharedPreferences preferences = CollectorStore.getSystemConfigPrefs(appContext);
        if (preferences != null) {
            // Saved values override those init took from Options; a missing key falls back to the
            // current value.
            CollectorConfig.sessionTimeout = preferences
                    .getLong("session_restart_interval", CollectorConfig.sessionTimeout);
            String headerString = preferences
                    .getString("header_params", "");
            if (!TextUtils.isEmpty(headerString)) {
                CollectorConfig.headerParams = EntityJson.parseParams(headerString);
            }

            String eventsString = preferences
                    .getString("send_events", "");
            if (!TextUtils.isEmpty(eventsString)) {
                CollectorConfig.whiteList = EntityJson.parseRealTimeEventIds(eventsString);
            }
            CollectorConfig.sendIntervalMillis = preferences
                    .getLong("send_interval", CollectorConfig.sendIntervalMillis);

            long cacheSize = preferences
                    .getLong("max_cache_size", 2 * 1024 * 1024);
            // The cast binds to cacheSize before the integer division, giving whole MiB: the
            // 2097152 default gives 2, 1572864 gives 1, and anything under 1048576 gives 0.
            com.iflytek.collector.common.CollectorConfig.setCacheSize((int) cacheSize / (1024 * 1024));
            Logger.info("Collector",
                    "config init : restart_interval = " +
                            CollectorConfig.sessionTimeout +
                            ",send_interval = " + CollectorConfig.sendIntervalMillis +
                            ",cache_size = " + cacheSize +
                            ",head_params = " + headerString);
        }
    }

    public static CollectorEngine getInstance() {
        // Double-checked locking on the volatile field creates the engine once.
        if (instance == null) {
            synchronized (CollectorEngine.class) {
                if (instance == null) {
                    instance = new CollectorEngine();
                }
            }
        }
        return instance;
    }

    public Context getAppContext() {
        return appContext;
    }

    public void trackEvent(EventEntity entity, String eventType) {
        entity.eventType = eventType;
        // The last EventTask argument picks the mode: 0 here, 1 in trackCustomEvent, 2 in
        // trackEventBegin.
        handler.post(new EventTask(appContext, entity, 0));
    }

    public void trackCustomEvent(EventEntity entity) {
        entity.eventType = "custom";
        handler.post(new EventTask(appContext, entity, 1));
    }


    public void trackEventBegin(String eventId) {
        EventEntity entity = new EventEntity(eventId);
        entity.eventType = "custom";
        handler.post(new EventTask(appContext, entity, 2));
    }

    /**
     * The stack trace is formatted on the caller's thread; only the upload is queued.
     */
    public synchronized void trackLog(String type, String message, String log) {
        LogEntity entity = new LogEntity();
        entity.stackTrace = DeviceUtil.formatStackTrace(log);
        entity.type = type;
        entity.message = message;

        handler.post(new UploadTask(appContext, entity));
    }

    public void onResume(Context context) {
        // The resumed activity's class name is stored in CollectorConfig.channel for onPause to
        // match.
        CollectorConfig.channel = context.getClass().getName();
        handler.post(new ResumeTask(context.getApplicationContext()));
    }

    public void onPause(Context context) {
        // A pause from a class other than the last resumed one is skipped; with A resumed and then
        // B resumed, A's later pause is dropped.
        if (!context.getClass().getName().equals(CollectorConfig.channel)) {
            Logger.debug("Collector", "onPause called without context from corresponding onResume");
            return;
        }
        handler.post(new PauseTask(context));
    }

    public void onPageStart(final String pageName) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    EventEntity entity = new EventEntity(pageName);
                    entity.eventType = "page";
                    // endTime briefly holds the elapsedRealtime at start; onPageEnd subtracts it
                    // to get the duration.
                    entity.startTime = System.currentTimeMillis();
                    entity.endTime = SystemClock.elapsedRealtime();
                    pageStack.push(entity);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        handler.post(task);
    }


    public void onPageEnd(final String pageName) {

        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the top entry can end, and only when its eventId equals pageName.
                    if (pageStack.isEmpty() || !pageStack.peek().eventId.equals(pageName)) {
                        Logger.debug("Collector", "onPageEnd called without 'PageName' from corresponding onPageStart");
                        return;
                    }
                    EventEntity entity = pageStack.pop();
                    entity.name = CollectorConfig.appId;
                    // Duration uses the monotonic clock, for example start 10000 and end 13500
                    // give 3500 ms.
                    entity.duration = SystemClock.elapsedRealtime() - entity.endTime;
                    // The bound user's id goes into sessionId.
                    if (CollectorConfig.userBound && !TextUtils.isEmpty(CollectorConfig.userId)) {
                        entity.sessionId = CollectorConfig.userId;
                    }
                    // Page events are stored directly through CollectorStore rather than posted as
                    // an EventTask.
                    CollectorStore.addEvent(appContext, entity);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        handler.post(task);

    }


    public void flush() {
        handler.post(new SendTask(appContext));
    }

    public void registerCallback(JsonCallback callback) {
        handler.post(new OnlineParamsTask(appContext, callback, "custom"));
    }

    private void checkSystemConfig() {
        try {
            SharedPreferences preferences = CollectorStore.getStatePrefs(appContext);
            if (preferences == null) {
                return;
            }
            long lastTime = preferences
                    .getLong("last_check_time", 0);

            long current = System.currentTimeMillis();
            // A missing last_check_time reads as 0, so the difference is then the whole current
            // epoch time.
            if (current - lastTime > CollectorConfig.dataRetentionMillis) {
                handler.post(new SysConfigTask(appContext, null, "client_android"));
            }
        } catch (Exception e) {
            Logger.error("Collector", "check system config error " + e.toString());
        }
    }

    public void uploadCache(Context context) {
        // Uses the given context rather than the stored appContext.
        handler.post(new SendTask(context));
    }

    // Checks the session state every two minutes (message 1).
    static class SessionHandler extends Handler {
        private Context appContext;

        public SessionHandler(Context context, Looper looper) {
            super(looper);
            this.appContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            if (msg.what == 1) {
                checkSession();
            }
        }

        private void checkSession() {
            long current = System.currentTimeMillis();
            SharedPreferences preferences = CollectorStore.getStatePrefs(appContext);
            if (preferences != null) {
                // A missing start time reads as -1; only a negative value leads to writing a
                // duration measured from CollectorConfig.lastConfigTime and the end time.
                long startTime = preferences.getLong(EventKeys.startMillis, -1);
                if (startTime < 0) {
                    SharedPreferences.Editor editor = preferences.edit();
                    long durationTime = current - CollectorConfig.lastConfigTime;
                    editor.putLong(EventKeys.duration, durationTime);
                    editor.putLong(EventKeys.endMillis, current);
                    // apply writes asynchronously, so the handler thread does not wait for the
                    // disk.
                    editor.apply();
                }
            }

            // Pending timed events are flushed on each two-minute tick.
            EventTimer.flushPendingEvents(appContext);

            // Re-arms itself, so once started the check repeats for as long as the thread's looper
            // runs.
            Message message = obtainMessage(1);
            sendMessageDelayed(message, 120000L);

        }
    }

}
