package com.iflytek.idata.entity;

/**
 * Duration is an int, while start and end are long millis.
 */
public class SessionInfo {
    public String sessionId;
    public long startMillis;
    public long endMillis;
    public int duration;
}
