package com.iflytek.uvoice.helper;

import java.io.Serializable;

/**
 * Writes one entry into a FileCache; run on the cache executor. expires is in seconds, -1 for
 * an entry that never expires.
 */
public class CacheWriteTask implements Runnable {
    private final String key;
    private final Serializable value;
    private final int expires;
    private final FileCache cache;

    public CacheWriteTask(String key, Serializable value, int expires, FileCache cache) {
        this.key = key;
        this.value = value;
        this.expires = expires;
        this.cache = cache;
    }

    @Override
    public void run() {
        cache.put(key, value, expires);
    }
}
