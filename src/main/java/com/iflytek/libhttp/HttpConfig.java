/*
 * Directory for HttpClientManager's response cache; while it is null, the client is built without
 * a cache.
 */
package com.iflytek.libhttp;

import java.io.File;

/**
 * 网络库配置：应答缓存目录
 */
public class HttpConfig {
    private static File cacheDir;

    public static void setCacheDir(File dir) {
        cacheDir = dir;
    }

    public static File getCacheDir() {
        return cacheDir;
    }
}
