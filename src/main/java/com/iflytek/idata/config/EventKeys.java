/*
 * Defines the JSON field names for session and timing values; the fields are not final, so any
 * code can reassign them.
 */
package com.iflytek.idata.config;

public class EventKeys {
    public static String sessionId = "session_id";
    public static String startMillis = "start_millis";
    public static String endMillis = "end_millis";
    public static String localStartMillis = "local_start_millis";
    public static String duration = "duration";
    public static String sendTimeLog = "send_time_log";
}
