/*
 * Builds one OkHttp client, lazily and once, and shares it through a single instance, with
 * 30-second connect and read timeouts. The cache directory and the logging switch are read from
 * HttpConfig and InterceptorConfig only at that first build.
 */
package com.iflytek.libhttp;

import com.iflytek.libhttp.interceptor.InterceptorConfig;
import com.iflytek.libhttp.interceptor.LogInterceptor;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * 共享的OkHttp客户端，缓存在HttpConfig的目录下
 */
public class HttpClientManager {
    /**
     * Upper bound of the response cache, 50 MiB.
     */
    private static final long CACHE_SIZE = 50L * 1024 * 1024;

    private static HttpClientManager instance;

    private OkHttpClient client;

    public static synchronized HttpClientManager getInstance() {
        if (instance == null) {
            instance = new HttpClientManager();
        }
        return instance;
    }

    /**
     * Set the cache directory and the logging switch before the first call; later changes never
     * reach the client that is already built.
     */
    public synchronized OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS);
            File dir = HttpConfig.getCacheDir();
            if (dir != null) {
                builder.cache(new Cache(new File(dir, "http"), CACHE_SIZE));
            }
            if (InterceptorConfig.isEnabled()) {
                builder.addInterceptor(new LogInterceptor());
            }
            client = builder.build();
        }
        return client;
    }
}
