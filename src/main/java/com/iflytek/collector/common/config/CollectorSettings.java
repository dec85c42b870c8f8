package com.iflytek.collector.common.config;

import java.util.Map;

/**
 * Settings of the log collector, set through CollectorConfig.
 */
public class CollectorSettings {

    public static String appId;

    public static String channel;

    public static String deviceId;

    public static boolean debug;

    /**
     * Where cached logs are posted, set by CollectorConfig.setServerUrl. The system property
     * "collector.server.url", when set, takes its place (how the start command and the tests point
     * the collector at the local server replacement). With neither, nothing is uploaded.
     */
    public static String serverUrl;

    /**
     * Headers sent with every upload.
     */
    public static Map<String, String> extraParams;

    /**
     * Span of cache file indexes kept per log type (setCacheSize(10) gives this default).
     */
    public static int maxCacheFileCount = 1024 * 10 / 20;

    /**
     * A cache file of this many bytes is full: it is uploaded and new records go to the next one.
     */
    public static long sendThresholdSize = 8 * 1024;
}
