/*
 * Holds one cached record; the constructor sets only key and timeMillis, leaving tag and value
 * null.
 */
package com.iflytek.idata.entity;

public class CacheItem {
    public String key;
    public String tag;
    public String value;
    public long timeMillis;

    public CacheItem(String key, long timeMillis) {
        this.key = key;
        this.timeMillis = timeMillis;
    }
}
