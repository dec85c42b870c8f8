package com.iflytek.collector.common;

import java.util.Map;

import org.json.JSONObject;

/**
 * Entry for the analytics module: hands a log package to the collector, which caches it under
 * its log type and uploads it.
 */
public class CollectorReporter {

    public static void report(Map<String, String> params, JSONObject message, String logType) {
        CollectorConfig.report(params, message, logType);
    }
}
