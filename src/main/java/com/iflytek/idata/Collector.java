/*
 * Static entry point of the data collector. init copies Options into CollectorConfig and the
 * collector.common config, checks the device app id, starts the CollectorEngine singleton and the
 * crash and block monitors, and registers activity lifecycle callbacks. Page, event, account,
 * flush and callback calls are checked here and forwarded to the engine, which queues the work on
 * its own thread; these calls return without effect until init has set initialized or while
 * CollectorConfig.enableDebugLog is false. Options collects setup values and EventBuilder the data
 * of one event.
 */
package com.iflytek.idata;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.iflytek.idata.config.CollectorConfig;
import com.iflytek.idata.entity.EventEntity;
import com.iflytek.idata.monitor.AnrWatcher;
import com.iflytek.idata.monitor.BlockMonitor;
import com.iflytek.idata.nativecrash.NativeCrashReporter;
import com.iflytek.idata.util.CrashHandler;
import com.iflytek.idata.util.DeviceUtil;
import com.iflytek.idata.util.Logger;
import com.iflytek.idata.util.Validator;

import java.util.Map;

/**
 * <p>
 * Api for collector config
 * </p>
 * <p/>
 */
public class Collector {


    /**
     * set true to use debug mode
     */
    public static void setDebugMode(boolean isDebug) {
        // testMode set here is what flush checks before it sends anything.
        Logger.setDebug(isDebug);
        CollectorConfig.testMode = isDebug;
        com.iflytek.collector.common.CollectorConfig.setDebug(isDebug);
    }

    /**
     * call this method at the entrance of each page
     */
    public static void onPageStart(String pageName) {
        // Dropped silently before init has finished or when enableDebugLog is false.
        if (!CollectorConfig.enableDebugLog || !initialized) {
            return;
        }

        // A null or empty name is ignored without a warning; a name failing isValidKey is rejected
        // with one.
        if (!TextUtils.isEmpty(pageName)) {
            if (!Validator.isValidKey(pageName)) {
                Logger.warn("Collector", "pageName is large than " + CollectorConfig.maxKeyLength);
                return;
            }
            CollectorEngine.getInstance().onPageStart(pageName);
        }
    }

    /**
     * call this method at the end of each page
     */
    public static void onPageEnd(String pageName) {
        if (!CollectorConfig.enableDebugLog || !initialized) {
            return;
        }

        if (!TextUtils.isEmpty(pageName)) {
            if (!Validator.isValidKey(pageName)) {
                Logger.warn("Collector", "pageName is large than " + CollectorConfig.maxKeyLength);
                return;
            }
            // The engine pairs this name only with the most recent unfinished onPageStart.
            CollectorEngine.getInstance().onPageEnd(pageName);
        }
    }

    /**
     * call this method will flush data to server directly.
     * <p/>
     * debug mode only
     */
    public static void flush() {
        if (!CollectorConfig.enableDebugLog || !initialized) {
            return;
        }
        // flush runs only after setDebugMode(true) has set testMode.
        if (!CollectorConfig.testMode) {
            Logger.error("Collector", " method flush must use in debug mode!");
            return;
        }
        CollectorEngine.getInstance().flush();
    }


    /**
     * track an event
     */
    public static void onEvent(EventBuilder builder) {
        if (!CollectorConfig.enableDebugLog || !initialized) {
            return;
        }
        if (builder == null) {
            Logger.error("Collector", "event cannot be null ");
            return;
        }
        // The built entity gets type "custom" and is queued by the engine as an EventTask in mode
        // 0.
        CollectorEngine.getInstance().trackEvent(builder.build(), "custom");
    }


    /**
     * call this method when an event begins
     */
    public static void onEventBegin(EventBuilder builder) {
        if (!CollectorConfig.enableDebugLog || !initialized) {
            return;
        }
        // Unlike onEvent, builder is dereferenced without a null check, so callers must pass one;
        // the engine queues it in mode 1.
        CollectorEngine.getInstance().trackCustomEvent(builder.build());
    }

    /**
     * call this method when event is complete
     */
    public static void onEventEnd(String eventId) {
        if (!CollectorConfig.enableDebugLog || !initialized) {
            return;
        }
        // Only the id is passed on; the engine wraps it in a new EventEntity and queues it in mode
        // 2.
        CollectorEngine.getInstance().trackEventBegin(eventId);
    }

    /**
     * if you want to get the request result ,you can register one callback through this method
     */
    public static void registerCallback(JsonCallback callback) {
        if (!CollectorConfig.enableDebugLog || !initialized) {
            return;
        }
        // The callback goes to an OnlineParamsTask on the engine thread.
        CollectorEngine.getInstance().registerCallback(callback);
    }

    /**
     * if you want to bind user information to subsequent Events, you can set this params
     *
     * @param uid    the user id
     * @param params the user customize params
     */
    public static void login(String uid, Map<String, String> params) {
        if (!CollectorConfig.enableDebugLog || !initialized) {
            return;
        }
        // A user_logout event for the previously bound user is recorded before the new id is set.
        if (CollectorConfig.userBound && !TextUtils.isEmpty(CollectorConfig.userId)) {
            Logger.warn("Collector", "already bind, unbind first");
            logout();
        }

        // An empty uid returns here, leaving userId and userBound as they were, even if logout
        // just ran.
        if (TextUtils.isEmpty(uid)) {
            Logger.error("Collector", "uid cannot empty!");
            return;
        }
        // userBound together with a non-empty userId marks a bound user. onPageEnd copies
        // userId into page events.
        CollectorConfig.userId = uid;
        CollectorConfig.userBound = true;
        EventEntity event = new EventEntity("user_login");
        // params is attached as given, including null.
        event.params = params;
        CollectorEngine.getInstance().trackEvent(event, "account");
    }

    /**
     * unbind user if user logout
     */
    public static void logout() {

        if (!CollectorConfig.enableDebugLog || !initialized) {
            return;
        }

        // Only records a user_logout event; userId and userBound keep their values here.
        if (CollectorConfig.userBound) {
            EventEntity event = new EventEntity("user_logout");

            CollectorEngine.getInstance().trackEvent(event, "account");

        } else {
            Logger.warn("Collector", "no user bind, cannot unbind");
        }
    }

    /**
     * Only fields with a setter here can be changed by callers outside Collector; the others keep
     * their defaults (null, false or 0), which init either skips or copies as they are.
     */
    public static class Options {
        private String appName;

        private String appKey;
        private String channel;
        private String userTag;

        private boolean nativeCrashEnabled;
        private boolean anrEnabled;
        private long anrCheckInterval;

        private boolean sendActivity;
        private boolean cacheEnabled;

        /**
         * Defaults to true and is copied by init into CollectorConfig.enableSessionTracking.
         */
        private boolean autoSend = true;

        private long sendInterval;

        private long sessionRestartInterval;
        private Map<String, String> headerParams;
        private String deviceId;
        private boolean reportAsync;
        private int threadCount;

        public void setNativeCrashEnabled(boolean nativeCrashEnabled) {
            this.nativeCrashEnabled = nativeCrashEnabled;
        }

        public void setAnrEnabled(boolean anrEnabled) {
            this.anrEnabled = anrEnabled;
        }

        public void setCacheEnabled(boolean cacheEnabled) {
            this.cacheEnabled = cacheEnabled;
        }

        public void setAppKey(String appKey) {
            // A null or empty value is ignored and the previous one kept.
            if (!TextUtils.isEmpty(appKey)) {
                this.appKey = appKey;
            }
        }

        public void setChannel(String channel) {
            if (!TextUtils.isEmpty(channel)) {
                this.channel = channel;
            }
        }

        public void setAutoSend(boolean autoSend) {
            this.autoSend = autoSend;
        }

        public void setThreadCount(int threadCount) {
            // Only 2 to 10 inclusive is stored; for example 1 or 11 is ignored, leaving 0, which
            // init skips.
            if (threadCount < 2 || threadCount > 10) {
                return;
            }
            this.threadCount = threadCount;
        }

    }

    /**
     * init config
     */
    public static void init(Application app, Options options) {

        // Returns after a completed init so setup runs once; because initialized is set only at
        // the end, an exception below leaves it false and init can be called again.
        if (!CollectorConfig.enableDebugLog || initialized) {
            return;
        }

        if (options != null) {
            // appKey becomes both CollectorConfig.testUrl and the common config's app id.
            if (!TextUtils.isEmpty(options.appKey)) {
                CollectorConfig.testUrl = options.appKey;
                com.iflytek.collector.common.CollectorConfig.setAppId(options.appKey);
            }
            com.iflytek.collector.common.CollectorConfig.setChannel(options.channel);

            if (!TextUtils.isEmpty(options.userTag)) {
                CollectorConfig.source = options.userTag;
                com.iflytek.collector.common.CollectorConfig.setServerUrl(options.userTag);
            }
            if (!TextUtils.isEmpty(options.appName)) {
                CollectorConfig.configUrl = options.appName;
            }

            if (!TextUtils.isEmpty(options.deviceId)) {
                com.iflytek.collector.common.CollectorConfig.setDeviceId(options.deviceId);
            }

            // nativeCrashEnabled and anrEnabled decide below whether NativeCrashReporter and
            // BlockMonitor start; anrCheckInterval only reaches AnrWatcher when it is positive.
            CollectorConfig.enableNativeCrash = options.nativeCrashEnabled;
            CollectorConfig.enableEventReport = options.anrEnabled;
            if (CollectorConfig.enableEventReport && options.anrCheckInterval > 0) {
                AnrWatcher.getInstance(app.getApplicationContext()).setBlockTime(options.anrCheckInterval);
            }
            CollectorConfig.enableSessionTracking = options.autoSend;
            CollectorConfig.enableCrashReport = options.cacheEnabled;
            // Non-positive intervals leave the current values of sendIntervalMillis and
            // sessionTimeout.
            if (options.sendInterval > 0) {
                CollectorConfig.sendIntervalMillis = options.sendInterval;
            }
            if (options.sessionRestartInterval > 0) {
                CollectorConfig.sessionTimeout = options.sessionRestartInterval;
            }
            if (options.headerParams != null && !options.headerParams.isEmpty()) {
                CollectorConfig.headerParams = options.headerParams;
            }
            CollectorConfig.debugMode = options.reportAsync;
            // threadCount is 0 or 2 to 10 here, and only a positive value is passed to
            // setCacheSize.
            if (options.threadCount > 0) {
                com.iflytek.collector.common.CollectorConfig.setCacheSize(options.threadCount);
            }

        }
        // Settings (system properties idata.configUrl, collector.server.url) point config requests
        // and uploads at another collection server, such as the local server replacement.
        if (!TextUtils.isEmpty(System.getProperty("idata.configUrl"))) {
            CollectorConfig.configUrl = System.getProperty("idata.configUrl");
        }
        // Runs unconditionally after the userTag value above, so this property's value, set or
        // not, is the last one handed to setServerUrl.
        com.iflytek.collector.common.CollectorConfig.setServerUrl(System.getProperty("collector.server.url"));

        final Context appContext = app.getApplicationContext();
        String uuid = DeviceUtil.getAppId(appContext);

        // An id failing the checksum aborts init with IllegalArgumentException before anything is
        // started.
        if (!Validator.isChecksumValid(uuid)) {
            throw new IllegalArgumentException("appid is illegal, please check!");
        }

        // Ids starting with "D" are refused unless CollectorConfig.paused is true.
        if (uuid.startsWith("D") && CollectorConfig.paused != true) {
            throw new IllegalStateException(
                    "please use setDUID to set customize device id, or change an appid");
        }

        // The engine must start before the lifecycle callbacks are registered, since onResume and
        // onPause post to the handler it creates.
        CollectorEngine.getInstance().start(appContext);

        CrashHandler.install(appContext);

        if (CollectorConfig.enableEventReport) {
            // BlockMonitor starts only on API 16 or later; older systems just log.
            if (Build.VERSION.SDK_INT >= 16) {
                BlockMonitor.start(appContext);
            } else {
                Logger.info("Collector", "anr check don't support system version under android 4.1");
            }
        }

        if (CollectorConfig.enableNativeCrash) {
            // A failure starting the native reporter is logged and init continues.
            try {
                NativeCrashReporter crashReporter = new NativeCrashReporter(appContext);
                crashReporter.start();
            } catch (Exception e) {
                Logger.error("Collector", "check native crash error : " + e);
            }
        }


        //register lifecycle callback

        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Counts started activities; paired with the decrement in onActivityStopped.
                CollectorConfig.sendBatchSize++;

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // The engine records this activity's class name and checks it again in onPause.
                CollectorEngine.getInstance().onResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                CollectorEngine.getInstance().onPause(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                CollectorConfig.sendBatchSize--;
                // The cache is uploaded when the count returns to zero, for example A starts (1),
                // B starts (2), A stops (1), B stops (0) and the upload runs.
                if (CollectorConfig.sendBatchSize == 0) {
                    CollectorEngine.getInstance().uploadCache(activity.getApplicationContext());
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });


        // A fresh id per init, later written into the name of each finished page event.
        CollectorConfig.appId = DeviceUtil.generateId();
        CollectorConfig.networkState = CollectorStore.getStatePrefs(appContext)
                .getInt("current_index", -1);

        // Set last, so tracking calls stay disabled if any step above throws.
        initialized = true;

    }

    /**
     * Volatile so calls on other threads see the flag once init sets it.
     */
    private static volatile boolean initialized = false;


    /**
     * Event builder
     */
    public static class EventBuilder {

        private String name;
        private String category;
        private String label;
        private String action;
        private long duration;

        /**
         * Stays null unless setProperties receives a non-empty map.
         */
        private Map<String, String> properties;

        public EventBuilder(String name) {
            this.name = name;
        }

        /**
         * EventEntity's constructor takes the builder itself and reads its values.
         */
        EventEntity build() {
            EventEntity entity = new EventEntity(this);
            return entity;
        }

        /**
         * set properties for event
         */
        public EventBuilder setProperties(Map<String, String> properties) {
            // A null or empty map is ignored and any earlier properties kept.
            if (properties == null || properties.isEmpty()) {
                return this;
            }
            this.properties = properties;
            return this;
        }

        public String getName() {
            return name;
        }

        public String getCategory() {
            return category;
        }

        public String getLabel() {
            return label;
        }

        public String getAction() {
            return action;
        }

        public Map<String, String> getProperties() {
            return properties;
        }

        public long getDuration() {
            return duration;
        }
    }


}
